/*
 * Wraps the view model's city catalog load as a no-argument function object.
 */
package com.rennolix.app.feature.activities

private class LoadCityCatalogAction(
    private val viewModel: ActivitiesViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.loadCityCatalog()
    }
}
