/*
 * Serializable chat participant profile; when fields are absent, decoding yields no avatar,
 * relationship "NONE", and both flags false.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityChatParticipantProfile(
    val userId: Long,
    val nickname: String,
    val avatarUrl: String? = null,
    val relationship: String = "NONE",
    val canRequestFriend: Boolean = false,
    val requiresOwnMessage: Boolean = false,
)
