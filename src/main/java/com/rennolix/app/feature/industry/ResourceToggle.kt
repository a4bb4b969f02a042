/*
 * Callback that stores a preferences copy with one resource code selected or cleared into the
 * draft state.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

internal class ResourceToggle(
    private val prefs: IndustryPreferences,
    private val option: IndustryOption,
    private val draft: MutableState<IndustryPreferences?>,
) : (Boolean) -> Unit {
    /**
     * Builds from the captured prefs snapshot, not from draft.value.
     */
    override fun invoke(selected: Boolean) { draft.value = prefs.copy(resources = select(prefs.resources, option.code, selected)) }
}
