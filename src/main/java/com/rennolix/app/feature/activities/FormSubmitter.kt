/*
 * Turns the view model's submit into a plain function that takes a ContentResolver and forwards it
 * unchanged.
 */
package com.rennolix.app.feature.activities

import android.content.ContentResolver

private class FormSubmitter(
    private val viewModel: ActivityPublicationViewModel,
) : (ContentResolver) -> Unit {
    override fun invoke(resolver: ContentResolver) {
        viewModel.submit(resolver)
    }
}
