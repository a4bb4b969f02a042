package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Payloads that omit avatarUrl still decode, with avatarUrl left null.
 */
@Serializable
data class ActivityChatParticipant(
    val userId: Long,
    val nickname: String,
    val avatarUrl: String? = null
)
