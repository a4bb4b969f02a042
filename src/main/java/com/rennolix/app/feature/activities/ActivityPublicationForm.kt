package com.rennolix.app.feature.activities

import java.time.OffsetDateTime

/**
 * Blank strings and null times mean unset. The fee status starts as "UNKNOWN".
 */
data class ActivityPublicationForm(
    val title: String = "",
    val category: String = "",
    val detail: String = "",
    val start: OffsetDateTime? = null,
    val end: OffsetDateTime? = null,
    val feeStatus: String = "UNKNOWN",
    val feeText: String = "",
    val registrationUrl: String = "",
    val registrationText: String = "",
    val sourceUrl: String = "",
    val interestTags: List<String> = emptyList(),
    val coverUri: String? = null,
)
