/*
 * Turns the view model's commitment checkbox handler into a plain (Boolean) -> Unit callback.
 */
package com.rennolix.app.feature.market

private class PublishListingCommitmentCheckedAction(private val model: PublishListingViewModel) : Function1<Boolean, Unit> {
	override operator fun invoke(value: Boolean) {
		model.onCommitmentCheckedChange(value)
	}
}
