/*
 * Serializable thread summary; only threadId is required, and archived defaults to false.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentThreadVo(
    val threadId: String,
    val title: String? = null,
    val updatedAt: String? = null,
    val archived: Boolean = false,
)
