/*
 * Fetches a voice message's media URL, then hands it to the player's toggle keyed by message id,
 * with playback errors routed to a notice callback.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal class VoicePlaybackLauncher(
    private val chatViewModel: ChatViewModel,
    private val session: ChatSession,
    private val message: DmMessage,
    private val voicePlayer: DmVoicePlayer,
    private val scope: CoroutineScope,
    private val snackbar: SnackbarHostState,
) {
    suspend operator fun invoke() {
        val url = MediaUrlLoader(chatViewModel, session, message).invoke()
        // A null URL stops here with a cannot-play notice, and the player is not called.
        if (url == null) {
            showNotice(scope, snackbar, "无法播放这条语音")
        } else {
            voicePlayer.toggle(
                messageId = message.id,
                path = url,
                onError = NoticeCallback(scope, snackbar),
            )
        }
    }
}
