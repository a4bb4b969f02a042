/*
 * Zero-argument callback that calls the view model's submit.
 */
package com.rennolix.app.feature.market

private class PublishListingSubmitAction(private val model: PublishListingViewModel) : Function0<Unit> {
	override operator fun invoke() {
		model.submit()
	}
}
