/*
 * Maps a network chat session item into the ChatSession model, normalizing its type, name, unread
 * count and order fields.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ChatSessionItem

fun ChatSessionItem.toChatSession(): ChatSession {
    // Matching is case-insensitive, so "order" maps to ORDER, and any unknown type falls back to
    // FRIEND.
    val source = when (type.uppercase()) {
        "ORDER" -> SessionSource.ORDER
        "ACTIVITY" -> SessionSource.ACTIVITY
        "INQUIRY" -> SessionSource.INQUIRY
        else -> SessionSource.FRIEND
    }
    val displayName = name.takeIf { it.isNotBlank() } ?: "有伴用户"
    // Only ORDER sessions get an order title, inquiries drop orderId, negative unread becomes 0,
    // and a missing peer id becomes 0L.
    return ChatSession(
        id = id,
        name = displayName,
        source = source,
        lastMessage = lastMessage,
        time = timeText,
        unread = unread.coerceAtLeast(0),
        orderTitle = if (type.equals("ORDER", ignoreCase = true)) subject ?: "订单详情" else null,
        orderStatus = orderStatusText ?: orderStatus,
        orderId = if (type.equals("INQUIRY", ignoreCase = true)) null else orderId,
        sourceLabel = typeLabel,
        peerUserId = peerUserId ?: 0L,
        subject = subject,
        avatarUrl = avatarUrl,
        textEnabled = textEnabled,
        activityPublicId = activityPublicId,
        hasUnreadMention = hasUnreadMention
    )
}
