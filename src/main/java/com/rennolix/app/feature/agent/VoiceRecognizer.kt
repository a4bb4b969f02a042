/*
 * Starts listening, reporting to the listener and returning a session to control.
 */
package com.rennolix.app.feature.agent

interface VoiceRecognizer {
    fun listen(listener: VoiceListener): VoiceSession
}
