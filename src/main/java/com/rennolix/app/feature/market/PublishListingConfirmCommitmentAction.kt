/*
 * Zero-argument callback that asks the view model to confirm the commitment.
 */
package com.rennolix.app.feature.market

private class PublishListingConfirmCommitmentAction(private val model: PublishListingViewModel) : Function0<Unit> {
	override operator fun invoke() {
		model.confirmCommitment()
	}
}
