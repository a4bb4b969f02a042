/*
 * Serializable mention that ties a userId to start and end Int positions.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityChatMention(
    val userId: Long,
    val start: Int,
    val end: Int,
)
