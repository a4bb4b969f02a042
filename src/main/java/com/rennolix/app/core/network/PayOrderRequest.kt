/*
 * Serializable request pairing a payment number with a payment channel string.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PayOrderRequest(val paymentNo: String, val channel: String)
