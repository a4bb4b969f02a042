/*
 * Fetches the industry catalog and stores its value in the given state holder.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

internal suspend fun loadIndustryCatalog(api: IndustryApi, catalog: MutableState<IndustryCatalog?>) { catalog.value = api.catalog().value() }
