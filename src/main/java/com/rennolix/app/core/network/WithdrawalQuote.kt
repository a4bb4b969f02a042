/*
 * Holds a withdrawal quote for kotlinx.serialization, with no checks tying the amounts to each
 * other.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so missing JSON keys decode to empty, zero or null rather than
 * failing.
 */
@Serializable
data class WithdrawalQuote(
    val quoteId: String = "",
    val amountCents: Long = 0,
    val feeExemptCents: Long = 0,
    val feeBaseCents: Long = 0,
    val feeRateBps: Int = 0,
    val feeCents: Long = 0,
    val actualCents: Long = 0,
    val policyVersion: String? = null,
    val expiresAt: String? = null,
)
