/*
 * Renders one industry checkbox per list index, checked when the option's code is in
 * prefs.industries. The toggle comes from industryOptionToggle, which also receives the catalog.
 * An item that is not an IndustryOption fails the cast with ClassCastException.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ItemContentWithCatalog(
    private val items: List<Any?>,
    private val prefs: IndustryPreferences,
    private val catalog: IndustryCatalog,
    private val draft: MutableState<IndustryPreferences?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index] as IndustryOption
        CheckOption(
            label = option.name,
            checked = option.code in prefs.industries,
            onToggle = industryOptionToggle(prefs, option, catalog, draft),
        )
    }
}
