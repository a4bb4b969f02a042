/*
 * Serializable category tally holding a code, display label, and a count that defaults to 0.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityCategoryCount(
    val code: String,
    val label: String,
    val count: Long = 0,
)
