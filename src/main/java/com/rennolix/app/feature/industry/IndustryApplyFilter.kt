package com.rennolix.app.feature.industry

import androidx.compose.runtime.MutableState

/** Sections the enterprise feed offers: all, projects and cooperation. */
private val enterpriseSections = setOf("", "PROJECT", "COOPERATION")

/**
 * Sets the local filter first, then tells the screen. In the enterprise feed a section it does
 * not offer falls back to all.
 */
internal fun applyFilter(
    enterpriseOnly: Boolean,
    onCommit: (IndustryBrowseFilter) -> Unit,
    filter: MutableState<IndustryBrowseFilter>,
    next: IndustryBrowseFilter,
) {
    val value = if (enterpriseOnly && next.section !in enterpriseSections) next.copy(section = "") else next
    filter.value = value
    onCommit(value)
}
