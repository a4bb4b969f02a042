/*
 * Serializable publish result linking a draft id to a numeric listing id and status.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentPublishResultVo(
    val draftId: String,
    val listingId: Long,
    val status: String,
)
