/*
 * Serializable dispute record holding an id, a status string and its evidence entries; a missing
 * evidences field decodes as an empty list.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OrderDispute(
    val id: Long,
    val status: String,
    val evidences: List<OrderDisputeEvidence> = emptyList()
)
