/*
 * Closed set of withdrawal quoting states, so a when over them needs no else branch.
 */
package com.rennolix.app.feature.wallet

import com.rennolix.app.core.network.WithdrawalQuote

sealed interface WithdrawQuoteState {
    data object Input : WithdrawQuoteState

    data object Quoting : WithdrawQuoteState

    data class Quoted(
        val quote: WithdrawalQuote,
        val idempotencyKey: String,
    ) : WithdrawQuoteState

    /**
     * Holds the same quote and key fields as Quoted.
     */
    data class Submitting(
        val quote: WithdrawalQuote,
        val idempotencyKey: String,
    ) : WithdrawQuoteState
}
