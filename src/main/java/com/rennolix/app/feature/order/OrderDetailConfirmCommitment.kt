/*
 * Wraps OrderDetailViewModel.confirmCommitment as a no-argument function object for use as a UI
 * callback.
 */
package com.rennolix.app.feature.order

internal class OrderDetailConfirmCommitment(
    private val viewModel: OrderDetailViewModel,
) : Function0<Unit> {
    public override fun invoke() = viewModel.confirmCommitment()
}
