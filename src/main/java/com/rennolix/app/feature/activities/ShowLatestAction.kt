/*
 * Zero-argument function object that calls the view model's showLatest.
 */
package com.rennolix.app.feature.activities

private class ShowLatestAction(
    private val viewModel: ActivityChatViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.showLatest()
    }
}
