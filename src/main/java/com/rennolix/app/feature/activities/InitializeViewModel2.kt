/*
 * Like InitializeViewModel1, turns viewModel.initialize into a no-argument function.
 */
package com.rennolix.app.feature.activities

private class InitializeViewModel2(
    private val viewModel: ActivityPublicationViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.initialize()
    }
}
