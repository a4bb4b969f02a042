/*
 * Zero-argument callback that forwards to the view model's retry.
 */
package com.rennolix.app.feature.market

private class PublishListingRetryAction(private val model: PublishListingViewModel) : Function0<Unit> {
	override operator fun invoke() {
		model.retry()
	}
}
