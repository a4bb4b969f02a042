/*
 * Wraps a discard of one pending message as a no-argument callback, keyed by session id and client
 * id.
 */
package com.rennolix.app.feature.chat

internal class DiscardPending(
    private val chatViewModel: ChatViewModel,
    private val session: ChatSession,
    private val pending: DmPending
) : () -> Unit {
    override fun invoke() {
        chatViewModel.discard(
            session.id,
            pending.clientId
        )
    }
}
