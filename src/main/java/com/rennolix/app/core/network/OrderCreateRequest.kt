/*
 * Serializable order-creation input: a listing id, an optional remark, and insurance that defaults
 * to true.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OrderCreateRequest(
    val listingId: Long,
    val remark: String? = null,
    val insure: Boolean = true
)
