/*
 * Serializable chat room snapshot holding status, an optional dissolve time string and messages;
 * fields absent when decoding fall back to the defaults shown.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityChatRoom(
    val roomStatus: String = "ACTIVE",
    val dissolveAt: String? = null,
    val messages: List<ActivityChatMessageDto> = emptyList(),
)
