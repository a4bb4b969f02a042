package com.rennolix.app.feature.friend

import kotlinx.serialization.Serializable

/**
 * Reply to accepting or rejecting a friend request: the request and its new status. Every field has
 * a default, so a reply without data still decodes.
 */
@Serializable
data class FriendRequestDecision(
    val id: Long = 0,
    val status: String = "",
)
