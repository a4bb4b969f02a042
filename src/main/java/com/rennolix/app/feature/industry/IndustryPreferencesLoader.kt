/*
 * Loads the catalog and then the saved preferences into the given states, one request after the
 * other.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

internal suspend fun loadIndustryPreferences(model: IndustryViewModel, catalog: MutableState<IndustryCatalog?>, draft: MutableState<IndustryPreferences?>) {
    catalog.value = model.api.catalog().value()
    draft.value = model.api.preferences().value()
}
