package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Pairs a category code with its display label. Both fields are required.
 */
@Serializable
data class ActivityCategoryOption(
    val category: String,
    val label: String,
)
