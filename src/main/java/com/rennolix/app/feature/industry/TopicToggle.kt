/*
 * Callback that stores a preferences copy with one topic code selected or cleared into the draft
 * state.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

internal class TopicToggle(
    private val prefs: IndustryPreferences,
    private val option: IndustryOption,
    private val draft: MutableState<IndustryPreferences?>,
) : (Boolean) -> Unit {
    /**
     * Builds from the captured prefs snapshot, not from draft.value.
     */
    override fun invoke(selected: Boolean) { draft.value = prefs.copy(topics = select(prefs.topics, option.code, selected)) }
}
