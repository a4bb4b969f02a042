/*
 * Serializable category summary; total and categories fall back to defaults when absent.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityCategorySummary(
    val total: Long = 0,
    val categories: List<ActivityCategoryCount> = emptyList(),
)
