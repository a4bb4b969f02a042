package com.rennolix.app.feature.agent

// Tracks whether a terminal outcome was delivered and whether the recognizer was destroyed.
internal class DeliveryGate {
    /**
     * Both flags only go from false to true; nothing resets them.
     */
    var delivered = false
    var destroyed = false
}
