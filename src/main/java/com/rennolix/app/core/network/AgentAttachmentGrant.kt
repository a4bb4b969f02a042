package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Where and how to upload a new attachment's bytes before completing it.
 */
@Serializable
data class AgentAttachmentGrant(
    val id: String,
    val uploadUrl: String,
    val method: String = "PUT",
    val headers: Map<String, String> = emptyMap(),
)
