/*
 * Holds one activity chat message as decoded by kotlinx.serialization, including optional mentions
 * and a reply.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Only id is required; missing fields take their defaults, so a bare payload decodes as a USER
 * message with empty content.
 */
@Serializable
data class ActivityChatMessageDto(
    val id: Long,
    val senderUserId: Long = 0,
    val senderAccount: String? = null,
    val senderNickname: String? = null,
    val senderAvatarUrl: String? = null,
    val messageType: String = "USER",
    val systemKind: String? = null,
    val content: String = "",
    val createdAt: String? = null,
    val mentions: List<ActivityChatMention> = emptyList(),
    val reply: ActivityChatReply? = null,
)
