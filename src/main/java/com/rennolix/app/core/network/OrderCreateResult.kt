/*
 * Serializable result pairing an optional order with an optional payment intent; each is null when
 * absent.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class OrderCreateResult(
    val order: Order? = null,
    val payment: PaymentIntent? = null
)
