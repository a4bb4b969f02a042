/*
 * Friend request body; only targetUserId and source are required, the optional fields default to
 * null.
 */
package com.rennolix.app.feature.friend

import kotlinx.serialization.Serializable

@Serializable
data class CreateFriendRequest(
    val targetUserId: Long,
    val source: String,
    val query: String? = null,
    val shareToken: String? = null,
    val message: String? = null,
    val activityPublicId: String? = null,
)
