/*
 * Calls OrderDetailViewModel.load on each invocation, so a reload behaves exactly like the initial
 * load.
 */
package com.rennolix.app.feature.order

internal class OrderDetailReload(
    private val viewModel: OrderDetailViewModel,
) : Function0<Unit> {
    public override fun invoke() = viewModel.load()
}
