/*
 * Holds the data for one activity report as a kotlinx.serialization class, where only title,
 * category and addressText are required.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Callers can leave out every nullable field, which defaults to null, and sourceType, which
 * defaults to USER_REPORT.
 */
@Serializable
data class ActivityReportRequest(
    val title: String,
    val category: String,
    val summary: String? = null,
    val addressText: String,
    val lat: Double? = null,
    val lng: Double? = null,
    val startAt: String? = null,
    val endAt: String? = null,
    val scheduleText: String? = null,
    val interestTags: List<String>? = null,
    val organizerName: String? = null,
    val sourceUrl: String? = null,
    val sourceType: String = "USER_REPORT"
)
