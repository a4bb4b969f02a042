package com.rennolix.app.feature.agent

/** Lets only one owner hold the voice draft at a time. */
class VoiceDraftGate {
    private var owner: Any? = null

    fun acquire(candidate: Any): Boolean {
        // Re-acquiring by the current owner also fails.
        if (owner != null) return false
        owner = candidate
        return true
    }

    fun release(candidate: Any) {
        // Identity check: an equal but different object cannot release.
        if (owner === candidate) owner = null
    }
}
