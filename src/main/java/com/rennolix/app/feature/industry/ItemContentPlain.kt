/*
 * Renders one resource checkbox per list index. The item is cast to IndustryOption and shown
 * checked when its code is in prefs.resources. The toggle comes from ResourceToggle, which is
 * given prefs, the option and draft.
 */
package com.rennolix.app.feature.industry

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ItemContentPlain(
    private val items: List<Any?>,
    private val prefs: IndustryPreferences,
    private val draft: MutableState<IndustryPreferences?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index] as IndustryOption
        CheckOption(
            label = option.name,
            checked = option.code in prefs.resources,
            onToggle = ResourceToggle(prefs, option, draft),
        )
    }
}
