/*
 * Handle to one listening session, ended by stop or cancel.
 */
package com.rennolix.app.feature.agent

interface VoiceSession {
    fun stop()

    fun cancel()
}
