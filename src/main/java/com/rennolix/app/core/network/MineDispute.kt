/*
 * Holds one dispute record for an order, serializable through kotlinx.serialization.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so decoding tolerates their absence.
 */
@Serializable
data class MineDispute(
    val id: Long,
    val orderId: Long,
    val disputeNo: String,
    val type: String,
    val reason: String,
    val status: String,
    val result: String? = null,
    val refundCents: Long? = null,
    val arbitrateOpinion: String? = null,
)
