/*
 * Serializable chat message post body; mentions default to an empty list and replyToMessageId to
 * null.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityChatPostRequest(
    val content: String,
    val mentions: List<ActivityChatMention> = emptyList(),
    val replyToMessageId: Long? = null,
)
