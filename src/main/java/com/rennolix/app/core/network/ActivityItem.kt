/*
 * Holds one activity record decoded with kotlinx.serialization; only publicId and title must be
 * present, and every other field takes its default when the key is missing.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Category and fee status are plain strings rather than enums, so any value other than "OTHER" or
 * "UNKNOWN" decodes unchanged.
 */
@Serializable
data class ActivityItem(
    val publicId: String,
    val title: String,
    val summary: String? = null,
    val category: String = "OTHER",
    val interestTags: List<String> = emptyList(),
    val coverUrl: String? = null,
    val addressText: String = "",
    val startAt: String? = null,
    val endAt: String? = null,
    val scheduleText: String? = null,
    val organizerName: String? = null,
    val distanceM: Double? = null,
    val score: Double? = null,
    val categoryLabel: String? = null,
    val feeStatus: String = "UNKNOWN",
    val feeText: String? = null,
    val sourceType: String? = null
)
