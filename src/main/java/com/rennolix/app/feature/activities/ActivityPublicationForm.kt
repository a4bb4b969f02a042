/*
 * Holds the editable fields of an activity publication as an immutable data class whose defaults
 * describe an empty form, and rotates the target gender through a fixed list of options.
 */
package com.rennolix.app.feature.activities

import java.time.OffsetDateTime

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
    val categoryLabel: String = "",
    val sportCategory: String = "",
    val maxParticipants: Int? = null,
    val targetGender: String = "",
    val roomMode: String = "",
    val roomAllowed: Boolean = true,
    val minTrustLevel: Int = 0,
    val photoFileName: String? = null,
) {
    /** 目标人群按 Constants.activityGenderOptions 的顺序轮换；未选时视为第一项。 */
    fun nextGender(): String {
        val values = Constants.activityGenderOptions.map { it.value }
        // A value that is not in the list gives index -1, so the result wraps to the first option.
        val current = values.indexOf(targetGender.ifBlank { values.first() })
        // Modulo wraps from the last option back to the first; with three options, index 2 gives
        // 0.
        return values[(current + 1) % values.size]
    }
}
