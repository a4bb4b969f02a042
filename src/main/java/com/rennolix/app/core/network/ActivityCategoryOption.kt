package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Pairs a category code with its display label. Both fields are required; supportsCoed and
 * coedLabel (whether the category allows mixed rooms, and its wording) default to false and "".
 */
@Serializable
data class ActivityCategoryOption(
    val category: String,
    val label: String,
    val supportsCoed: Boolean = false,
    val coedLabel: String = "",
)
