/*
 * Holds one withdrawal record as a serializable value: amount, channel, target account, status and
 * fee figures in cents.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any field.
 */
@Serializable
data class Withdrawal(
    val id: Long = 0,
    val amountCents: Long = 0,
    val channel: String = "",
    val targetAccount: String = "",
    val status: String = "",
    val createdAt: String = "",
    val feeExemptCents: Long = 0,
    val feeBaseCents: Long = 0,
    val feeRateBps: Int = 0,
    val feeCents: Long = 0,
    val actualCents: Long = 0,
    val feePolicyVersion: String? = null,
    val quoteId: String? = null,
)
