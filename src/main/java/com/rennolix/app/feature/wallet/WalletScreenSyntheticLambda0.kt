/*
 * Stores every argument of one walletScreenContent call and replays that call on invoke. The same
 * content can then be composed again with identical inputs plus a fresh Composer and Int.
 */
package com.rennolix.app.feature.wallet

import androidx.compose.runtime.Composer

/**
 * Recomposition callback that re-invokes the wallet content with the captured arguments.
 */
class WalletScreenSyntheticLambda0(
    private val title: String,
    private val subtitle: String,
    private val quoteState: WithdrawQuoteState,
    private val flag: Boolean,
    private val label: String,
    private val hint: String,
    private val enabled: Boolean,
    private val onFirst: (String) -> Unit,
    private val onSecond: (String) -> Unit,
    private val onThird: () -> Unit,
    private val onFourth: () -> Unit,
    private val changed: Int,
    private val mask: Int
) : kotlin.jvm.functions.Function2<Any?, Any?, Any?> {
    /**
     * The two untyped parameters are cast to Composer? and Int. A null or non-Int second argument
     * makes the cast throw.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The captured values are passed in constructor order, followed by the Composer and the
        // Int. Whatever walletScreenContent returns is handed straight back.
        return walletScreenContent(
            title,
            subtitle,
            quoteState,
            flag,
            label,
            hint,
            enabled,
            onFirst,
            onSecond,
            onThird,
            onFourth,
            changed,
            mask,
            p1 as Composer?,
            p2 as Int
        )
    }
}
