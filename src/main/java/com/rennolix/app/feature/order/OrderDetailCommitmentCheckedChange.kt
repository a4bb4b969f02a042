/*
 * Forwards each Boolean it receives unchanged to OrderDetailViewModel.onCommitmentCheckedChange,
 * usable wherever a (Boolean) -> Unit is expected.
 */
package com.rennolix.app.feature.order

internal class OrderDetailCommitmentCheckedChange(
    private val viewModel: OrderDetailViewModel,
) : Function1<Boolean, Unit> {
    public override fun invoke(checked: Boolean) = viewModel.onCommitmentCheckedChange(checked)
}
