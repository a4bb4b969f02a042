/*
 * Exposes the view model's updateForm as a function value, passing each form transform straight
 * through to it.
 */
package com.rennolix.app.feature.activities

private class FormUpdater(
    private val viewModel: ActivityPublicationViewModel,
) : ((ActivityPublicationForm) -> ActivityPublicationForm) -> Unit {
    override fun invoke(transform: (ActivityPublicationForm) -> ActivityPublicationForm) {
        viewModel.updateForm(transform)
    }
}
