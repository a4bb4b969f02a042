/*
 * Immutable home activity summary where only publicId and title are required; text fields default
 * empty, category OTHER, feeStatus UNKNOWN, optionals null.
 */
package com.rennolix.app.feature.home

data class HomeActivityPreview(
    val publicId: String,
    val title: String,
    val caption: String = "",
    val address: String = "",
    val schedule: String = "",
    val category: String = "OTHER",
    val organizer: String = "",
    val coverUrl: String? = null,
    val distanceM: Double? = null,
    val categoryLabel: String? = null,
    val feeStatus: String = "UNKNOWN",
    val feeText: String? = null,
    val sourceType: String? = null,
    val endAt: String? = null,
)
