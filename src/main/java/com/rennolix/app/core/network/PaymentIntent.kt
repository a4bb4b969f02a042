/*
 * Serializable payment reference and channel; missing keys decode to their defaults.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PaymentIntent(val paymentNo: String = "", val channel: String = "WECHAT")
