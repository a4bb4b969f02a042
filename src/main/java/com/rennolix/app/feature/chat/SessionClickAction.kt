/*
 * Click handler that opens its bound chat session through onOpen.
 */
package com.rennolix.app.feature.chat

private class SessionClickAction(
    private val onOpen: (ChatSession) -> Unit,
    private val session: ChatSession
) : () -> Unit {
    override fun invoke() = onOpen(session)
}
