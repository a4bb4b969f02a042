/*
 * Serializable data holder pairing a whole-cent amount with channel, target account and quote
 * strings.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawalCreateRequest(
    val amountCents: Long,
    val channel: String,
    val targetAccount: String,
    val quoteId: String,
)
