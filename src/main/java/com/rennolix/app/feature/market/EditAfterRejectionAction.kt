/*
 * Zero-argument callback that forwards each call to editAfterRejection on PublishListingViewModel.
 */
package com.rennolix.app.feature.market

class EditAfterRejectionAction(private val receiver: PublishListingViewModel) : () -> Unit {
    override fun invoke() {
        receiver.editAfterRejection()
    }
}
