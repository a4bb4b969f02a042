/*
 * Serializable thread message; only role must be present, the other fields take defaults.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentThreadMessageVo(
    val role: String,
    val content: String = "",
    val createdAt: String? = null,
    val attachments: List<AgentAttachment> = emptyList(),
)
