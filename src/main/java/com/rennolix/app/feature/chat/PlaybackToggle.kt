/*
 * Click handler for a voice message's play button that starts playback when any other message, or
 * none, is playing, and otherwise stops the current one.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PlaybackToggle(
    private val voicePlayer: DmVoicePlayer,
    private val message: DmMessage,
    private val scope: CoroutineScope,
    private val chatViewModel: ChatViewModel,
    private val session: ChatSession,
    private val snackbar: SnackbarHostState,
) : () -> Unit {
    override fun invoke() {
        if (voicePlayer.playingId != message.id) {
            // The URL lookup suspends, so it runs in a launched coroutine instead of inside the
            // click.
            scope.launch {
                VoicePlaybackLauncher(
                    chatViewModel, session, message, voicePlayer, scope, snackbar
                ).invoke()
            }
        } else {
            voicePlayer.stop()
        }
    }
}
