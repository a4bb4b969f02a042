package com.rennolix.app.feature.chat

/**
 * One row of the chat list and the session a DM screen is opened with; built from the wire item by
 * [toChatSession]. All fields are plain vals, so screens can smart-cast them.
 */
data class ChatSession(
    val id: String,
    val name: String,
    val source: SessionSource,
    val lastMessage: String,
    val time: String,
    val unread: Int,
    val orderTitle: String?,
    val orderStatus: String?,
    val orderId: Long?,
    val sourceLabel: String?,
    val peerUserId: Long,
    val subject: String?,
    val avatarUrl: String?,
    val textEnabled: Boolean,
    val activityPublicId: String?,
    val hasUnreadMention: Boolean,
    /** The session list carries no amount, so this stays null unless a caller supplies one. */
    val orderCents: Long? = null,
) {
    /** The server's type label when it sends one, otherwise the source's own label. */
    val displayTypeLabel: String
        get() = sourceLabel?.takeIf { it.isNotBlank() } ?: source.label
}
