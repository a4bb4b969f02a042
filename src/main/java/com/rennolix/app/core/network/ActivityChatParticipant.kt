package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Payloads that omit avatarUrl or publicId still decode, with avatarUrl left null and publicId
 * empty.
 */
@Serializable
data class ActivityChatParticipant(
    val userId: Long,
    val nickname: String,
    val avatarUrl: String? = null,
    val publicId: String = "",
)
