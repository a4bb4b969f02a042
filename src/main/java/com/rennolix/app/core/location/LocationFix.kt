/*
 * Models the outcome of a location lookup as a sealed result: a coordinate fix, a
 * missing-permission signal, or a failure carrying its reason.
 */
package com.rennolix.app.core.location

import java.util.Locale

/**
 * 定位结果。
 *
 * `displayLabel` 优先取 place，退化到 city，再退化到坐标字符串。
 */
sealed interface LocationFix {
    data class Fix(
        val lat: Double,
        val lng: Double,
        val city: String? = null,
        val place: String? = null,
        val adCode: String? = null,
    ) : LocationFix {
        /**
         * Locale.ROOT keeps a dot as the decimal separator, so 31.23041, 121.4737 formats as
         * "31.2304, 121.4737".
         */
        val displayLabel: String
            get() = place ?: city ?: "%.4f, %.4f".format(Locale.ROOT, lat, lng)
    }

    /** 需要定位权限。 */
    data object NeedPermission : LocationFix

    /** 定位失败，附带失败原因。 */
    data class Failed(val reason: LocationFailure) : LocationFix
}
