/*
 * Serializable set of trade feature switches, each defaulting to off when absent.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * withdrawalRateBps stays null unless supplied, unlike the flags, which fall back to false.
 */
@Serializable
data class TradeStatus(
    val paidTaskEnabled: Boolean = false,
    val paymentEnabled: Boolean = false,
    val withdrawalEnabled: Boolean = false,
    val platformFeeEnabled: Boolean = false,
    val withdrawalRateBps: Int? = null
)
