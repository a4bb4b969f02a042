/*
 * Holds one submitted activity record as a kotlinx.serialization data class, covering its place,
 * schedule, fee, registration, tag and status fields.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from decoded input, while id, placeId, placeName,
 * addressText, cityCode, title, category, startAt, endAt and status have no default, so decoding
 * fails when any of them is missing.
 */
@Serializable
data class ActivitySubmission(
    val id: String,
    val placeId: String,
    val placeName: String,
    val addressText: String,
    val cityCode: String,
    val title: String,
    val category: String,
    val summary: String? = null,
    val detail: String? = null,
    val startAt: String,
    val endAt: String,
    val feeStatus: String = "UNKNOWN",
    val feeText: String? = null,
    val registrationUrl: String? = null,
    val registrationText: String? = null,
    val sourceUrl: String? = null,
    val interestTags: List<String> = emptyList(),
    val status: String,
    val rejectReason: String? = null,
    val coverUrl: String? = null,
    val version: Long? = null,
    val activityId: String = "",
)
