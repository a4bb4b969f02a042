/*
 * Serializable request body that AgentChatApi posts to agent/chat before the streamed reply is
 * read.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Every field has a default: null, or an empty list for attachmentIds.
 */
@Serializable
data class AgentChatRequest(
    val message: String? = null,
    val threadId: String? = null,
    val action: String? = null,
    val draft: PublishDraftWire? = null,
    val attachmentIds: List<String> = emptyList(),
    val location: AgentChatLocation? = null,
)
