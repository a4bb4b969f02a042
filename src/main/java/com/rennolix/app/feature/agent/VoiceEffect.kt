/*
 * Outcome of one dictation: fill the composer, send, or nothing.
 */
package com.rennolix.app.feature.agent

sealed class VoiceEffect {
    data class Fill(val text: String) : VoiceEffect()
    data class Send(val text: String) : VoiceEffect()
    data object Empty : VoiceEffect()
}
