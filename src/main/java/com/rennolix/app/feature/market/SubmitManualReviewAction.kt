/*
 * Zero-argument callback that forwards each call to submitManualReview on PublishListingViewModel.
 */
package com.rennolix.app.feature.market

class SubmitManualReviewAction(private val receiver: PublishListingViewModel) : () -> Unit {
    override fun invoke() {
        receiver.submitManualReview()
    }
}
