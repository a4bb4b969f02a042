/*
 * Carries a serializable friend card: a user's id, optional profile fields, and sharer
 * attribution.
 */
package com.rennolix.app.feature.friend

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so decoding accepts missing fields and a missing userId becomes 0.
 */
@Serializable
data class FriendCard(
    val userId: Long = 0L,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val rennolixId: String? = null,
    val source: String = "",
    val sharerUserId: Long? = null,
    val attributionText: String = "",
)
