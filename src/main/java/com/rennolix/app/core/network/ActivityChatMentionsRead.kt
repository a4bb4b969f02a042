/*
 * Serializable request body for markMentionsRead that carries one message id.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityChatMentionsRead(
    val throughMessageId: Long,
)
