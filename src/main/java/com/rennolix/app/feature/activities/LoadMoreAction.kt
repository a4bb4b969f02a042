/*
 * Wraps the view model's loadMore call as a no-argument function object.
 */
package com.rennolix.app.feature.activities

private class LoadMoreAction(
    private val viewModel: ActivitiesViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.loadMore()
    }
}
