/*
 * Wraps OrderDetailViewModel.load as a no-argument function object, so a UI callback can start
 * loading.
 */
package com.rennolix.app.feature.order

internal class OrderDetailLoad(
    private val viewModel: OrderDetailViewModel,
) : Function0<Unit> {
    public override fun invoke() = viewModel.load()
}
