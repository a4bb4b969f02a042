/*
 * Describes one chat session entry for kotlinx.serialization; only id is required, so JSON that
 * lacks the other keys still decodes, using the defaults below.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * A missing type key decodes as FRIEND, and missing nullable fields decode as null rather than
 * failing.
 */
@Serializable
data class ChatSessionItem(
    val id: String,
    val type: String = "FRIEND",
    val typeLabel: String? = null,
    val peerUserId: Long? = null,
    val name: String = "",
    val avatarText: String = "",
    val lastMessage: String = "",
    val timeText: String = "",
    val updatedAt: String? = null,
    val unread: Int = 0,
    val orderId: Long? = null,
    val orderStatus: String? = null,
    val orderStatusText: String? = null,
    val subject: String? = null,
    val avatarUrl: String? = null,
    val textEnabled: Boolean = true,
    val activityPublicId: String? = null,
    val hasUnreadMention: Boolean = false,
)
