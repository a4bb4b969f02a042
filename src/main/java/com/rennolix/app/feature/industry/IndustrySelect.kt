package com.rennolix.app.feature.industry

/**
 * Adds code when selected (once, at the end) or removes it; the other codes keep their order.
 */
internal fun select(list: List<String>, code: String, selected: Boolean): List<String> =
    if (selected) (list + code).distinct() else list.filter { it != code }
