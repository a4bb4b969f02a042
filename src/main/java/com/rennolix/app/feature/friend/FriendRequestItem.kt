/*
 * Holds one friend request record for kotlinx.serialization: sender profile fields, sharer
 * attribution, an optional message, status and creation time.
 */
package com.rennolix.app.feature.friend

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a key, such as id, yields 0, null or
 * an empty string rather than failing.
 */
@Serializable
data class FriendRequestItem(
    val id: Long = 0,
    val fromUserId: Long = 0,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val rennolixId: String? = null,
    val source: String = "",
    val sharerUserId: Long? = null,
    val sharerName: String? = null,
    val attributionText: String = "",
    val message: String? = null,
    val status: String = "",
    val createdAt: String? = null,
)
