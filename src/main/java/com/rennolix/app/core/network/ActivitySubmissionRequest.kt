/*
 * Holds one activity submission as a serializable payload: place, title, category, start and end
 * times and fee status are required, and every other field defaults to null or an empty tag list.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * When decoding, any defaulted property may be absent from the input and takes its default.
 */
@Serializable
data class ActivitySubmissionRequest(
    val requestId: String? = null,
    val placeId: String,
    val title: String,
    val category: String,
    val detail: String? = null,
    val startAt: String,
    val endAt: String,
    val feeStatus: String,
    val feeText: String? = null,
    val registrationUrl: String? = null,
    val registrationText: String? = null,
    val sourceUrl: String? = null,
    val interestTags: List<String> = emptyList(),
    val coverKey: String? = null,
    val version: Long? = null,
)
