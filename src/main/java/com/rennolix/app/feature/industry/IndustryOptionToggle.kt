/*
 * Builds the toggle handler for one industry option; it writes a draft that keeps only topics
 * offered by the selected industries.
 */
package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

internal fun industryOptionToggle(prefs: IndustryPreferences, option: IndustryOption, data: IndustryCatalog, draft: MutableState<IndustryPreferences?>): (Boolean) -> Unit = {
    val industries = select(prefs.industries, option.code, it)
    val topics = data.industries.filter { industries.isEmpty() || it.code in industries }.flatMap { it.topics }.map { it.code }
    draft.value = prefs.copy(industries = industries, topics = prefs.topics.filter { it in topics })
}
