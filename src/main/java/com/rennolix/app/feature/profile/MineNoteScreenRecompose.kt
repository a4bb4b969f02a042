/*
 * Re-runs MineNoteScreen with a fixed set of arguments against a Composer supplied by the caller.
 * It wraps the screen call in a composable lambda, invokes that lambda directly with the composer
 * and the change flags, and returns Unit.
 */
package com.rennolix.app.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

/**
 * [MineNoteScreen] 的编译器形态入口：重组回调 [MineNoteScreenExternalSyntheticLambda9] 用它按原参数重跑页面。
 * changed / defaults 是稳定性与默认参数位，这里不做跳过判断，直接交给组合器重跑。
 */
internal fun recomposeMineNoteScreen(
    note: MineNote,
    onBack: () -> Any?,
    onOrders: () -> Any?,
    onFeedback: () -> Any?,
    onListing: (Any?) -> Any?,
    onOrder: (Any?) -> Any?,
    onMarket: () -> Any?,
    model: PersonalCenterViewModel,
    @Suppress("UNUSED_PARAMETER") changed: Int,
    @Suppress("UNUSED_PARAMETER") defaults: Int,
    composer: Composer,
    composerChanged: Int,
): Any? {
    // Each callback is passed through its own forwarding lambda, not handed over directly; the
    // note and model go in unchanged.
    val screen: @Composable () -> Unit = {
        MineNoteScreen(
            note = note,
            onBack = { onBack() },
            onOrders = { onOrders() },
            onFeedback = { onFeedback() },
            onListing = { id -> onListing(id) },
            onOrder = { id -> onOrder(id) },
            onMarket = { onMarket() },
            model = model,
        )
    }
    // A composable lambda runs as (Composer, Int) -> Unit.
    @Suppress("UNCHECKED_CAST")
    (screen as (Composer, Int) -> Unit).invoke(composer, composerChanged)
    // Unit is returned because the declared return type is Any?.
    return Unit
}
