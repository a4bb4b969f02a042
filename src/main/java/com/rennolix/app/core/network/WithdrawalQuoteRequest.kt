/*
 * Serializable withdrawal quote body; the amount is an integer count of cents.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class WithdrawalQuoteRequest(val amountCents: Long, val channel: String, val targetAccount: String)
