/*
 * Holds one activity's full record as decoded from network JSON with kotlinx.serialization; every
 * field except publicId and title has a default, so payloads that omit the others still decode.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, while category, feeStatus and addressText fall back to fixed
 * non-null values, so callers can read those three without null checks.
 */
@Serializable
data class ActivityDetailData(
    val publicId: String,
    val title: String,
    val summary: String? = null,
    val detail: String? = null,
    val category: String = "OTHER",
    val interestTags: List<String> = emptyList(),
    val coverUrl: String? = null,
    val addressText: String = "",
    val lat: Double? = null,
    val lng: Double? = null,
    val startAt: String? = null,
    val endAt: String? = null,
    val scheduleText: String? = null,
    val sourceType: String? = null,
    val sourceUrl: String? = null,
    val organizerName: String? = null,
    val coverCreditUrl: String? = null,
    val categoryLabel: String? = null,
    val feeStatus: String = "UNKNOWN",
    val feeText: String? = null,
    val registrationUrl: String? = null,
    val registrationText: String? = null,
    val placeId: String? = null,
)
