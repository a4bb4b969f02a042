/*
 * Serializable pair of an optional payment number and idempotency key, both null by default.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class MockPayCallbackRequest(
    val paymentNo: String? = null,
    val idempotencyKey: String? = null,
)
