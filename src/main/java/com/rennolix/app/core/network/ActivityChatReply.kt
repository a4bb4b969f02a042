/*
 * Serializable reference to a replied-to message, keyed by its id; nickname and preview may be
 * null, and availability defaults to false.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityChatReply(
    val messageId: Long,
    val senderNickname: String? = null,
    val preview: String? = null,
    val available: Boolean = false,
)
