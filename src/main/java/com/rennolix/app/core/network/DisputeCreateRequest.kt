/*
 * Serializable dispute request for an order; photoKeys defaults to an empty list.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DisputeCreateRequest(
    val orderId: Long,
    val type: String,
    val reason: String,
    val photoKeys: List<String> = emptyList(),
)
