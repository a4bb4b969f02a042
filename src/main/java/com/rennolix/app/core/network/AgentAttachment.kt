/*
 * Serializable attachment metadata with no defaults, so every field must be present.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentAttachment(
    val id: String,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long,
)
