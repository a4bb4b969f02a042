/*
 * Only the composer and flags arrive per call; the state, flag, eight actions and changed mask are
 * fixed at construction, so every rerun passes OrderDetailScreenBody0 the values captured then,
 * not newer ones.
 */
package com.rennolix.app.feature.order

import androidx.compose.runtime.Composer

// Recompose callback: re-runs the detail body with the captured arguments.
class OrderDetailScreenLambda0(
    private val state: OrderDetailViewModel.UiState,
    private val flag: Boolean,
    private val action1: () -> Unit,
    private val action2: () -> Unit,
    private val action3: () -> Unit,
    private val action4: () -> Unit,
    private val action5: () -> Unit,
    private val action6: () -> Unit,
    private val action7: () -> Unit,
    private val action8: () -> Unit,
    private val changed: Int,
) : Function2<Composer, Int, Unit> {
    public override fun invoke(composer: Composer, flags: Int) {
        // The order must match OrderDetailScreenBody0's parameters; the eight actions share one
        // type, so a swap would still compile.
        OrderDetailScreenBody0(state, flag, action1, action2, action3, action4, action5, action6, action7, action8, changed, composer,
        flags)
    }
}
