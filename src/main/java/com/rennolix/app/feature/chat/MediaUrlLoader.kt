/*
 * Looks up one message's media URL by passing the session and message ids to the view model.
 */
package com.rennolix.app.feature.chat

internal class MediaUrlLoader(
    private val chatViewModel: ChatViewModel,
    private val session: ChatSession,
    private val message: DmMessage,
) {
    suspend operator fun invoke(): String? =
        chatViewModel.mediaUrl(session.id, message.id)
}
