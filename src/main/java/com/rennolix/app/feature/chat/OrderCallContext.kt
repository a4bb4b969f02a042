/*
 * Bundles the chat session, optional order id, call session and mode for one call.
 */
package com.rennolix.app.feature.chat

data class OrderCallContext(
    val chatSessionId: String,
    val orderId: Long?,
    val callSessionId: String,
    val mode: CallMode,
)
