/*
 * Zero-argument callback that forwards each call to discardRejectedDraft on
 * PublishListingViewModel.
 */
package com.rennolix.app.feature.market

class DiscardRejectedDraftAction(private val receiver: PublishListingViewModel) : () -> Unit {
    override fun invoke() {
        receiver.discardRejectedDraft()
    }
}
