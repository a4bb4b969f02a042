/*
 * Wraps the view model's initialize call as a no-argument function.
 */
package com.rennolix.app.feature.activities

private class InitializeViewModel1(
    private val viewModel: ActivityPublicationViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.initialize()
    }
}
