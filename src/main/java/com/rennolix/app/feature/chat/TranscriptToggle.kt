/*
 * Click handler that shows or hides a voice message's transcript by toggling the message id in a
 * shared set of expanded ids.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

internal class TranscriptToggle(
    private val voice: DmVoicePayload,
    private val message: DmMessage,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
    private val transcriptShown: MutableState<Set<Long>>,
) : () -> Unit {
    override fun invoke() {
        // A null or blank transcript leaves the set untouched and only raises a notice that no
        // transcript exists.
        if (voice.transcript.isNullOrBlank()) {
            showNotice(scope, snackbar, "这条语音没有转文字结果")
        } else {
            // Assigns a new set rather than mutating the old one, so the state change is observed.
            transcriptShown.value =
                if (message.id in transcriptShown.value)
                    transcriptShown.value - message.id
                else
                    transcriptShown.value + message.id
        }
    }
}
