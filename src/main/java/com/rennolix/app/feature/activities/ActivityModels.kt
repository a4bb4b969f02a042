/*
 * Shared activity helpers: a default city, fee and sport labels, conversion of a location fix into
 * UI state, and display formatting for distances and fees.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.location.LocationFix
import com.rennolix.app.core.network.ActivityCity

internal val defaultActivityCity = ActivityCity("nanjing", "南京")
val activityFeeLabels = mapOf(
    "FREE" to "免费",
    "PAID" to "收费",
    "MIXED" to "部分免费",
    "UNKNOWN" to "费用待确认",
)

fun LocationFix.toState(): ActivityLocationState = when (this) {
    is LocationFix.Fix -> ActivityLocationState.Ready(lat, lng, displayLabel)
    LocationFix.NeedPermission -> ActivityLocationState.NeedPermission
    is LocationFix.Failed -> ActivityLocationState.Failed(reason)
}

/** 距离字符串：null / 负数 / 非有限值 → null（不显示）；< 1000 → "540 m"；≥ 1000 → "1.5 km"。 */
fun formatDistanceMeters(meters: Double?): String? {
    if (meters == null || meters.isNaN() || meters.isInfinite() || meters < 0) return null
    // For example, 540.7 truncates to "540 m" and 1549.0 becomes "1.5 km". The format uses the
    // default locale.
    return if (meters < 1000.0) "${meters.toInt()} m" else "%.1f km".format(meters / 1000)
}

/** 运动类的固定标签。 */
val activitySportTags = listOf("跑步", "骑行", "徒步", "球类", "游泳", "健身")

/** 视为"运动 / 场馆 / 运动参与"的 category 集合。 */
val activitySportsCategories = setOf("SPORTS", "SPORTS_PARTICIPATION", "SPORTS_VENUE")

/** 费用中文标签。 */
fun activityFeeLabel(status: String, detail: String?): String {
    val base = activityFeeLabels[status] ?: "费用待确认"
    // Detail is appended only when it is non-blank and differs from the base label. FREE with
    // detail "免费" gives "免费", while detail "学生" gives "免费 · 学生".
    val cleanDetail = detail?.trim()?.takeIf { it.isNotEmpty() && it != base }

    return cleanDetail?.let { "$base · $it" } ?: base
}
