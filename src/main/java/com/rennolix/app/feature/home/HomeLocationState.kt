package com.rennolix.app.feature.home

import com.rennolix.app.core.location.LocationFailure
import com.rennolix.app.core.location.LocationFix

/** The Home location display state, derived from a [LocationFix]. */
sealed interface HomeLocationState {
    /** The text shown for this state. */
    val label: String

    data object Idle : HomeLocationState {
        override val label = "当前位置"
    }

    data object Loading : HomeLocationState {
        override val label = "定位中…"
    }

    data object NeedPermission : HomeLocationState {
        override val label = "授权定位"
    }

    /**
     * city may be null; the label always comes from the fix's displayLabel.
     */
    data class Located(val city: String?, override val label: String) : HomeLocationState

    /** A real failure (not "permission missing" — that is [NeedPermission]). */
    data class Failed(val reason: LocationFailure) : HomeLocationState {
        /**
         * Exhaustive when with no else: adding a LocationFailure value will not compile until it
         * is given a label here.
         */
        override val label: String
            get() = when (reason) {
                LocationFailure.SYSTEM_DISABLED -> "未开启定位"
                LocationFailure.OFFLINE -> "网络不可用"
                LocationFailure.SERVICE_UNAVAILABLE -> "定位服务暂不可用"
                LocationFailure.KEY_AUTH -> "定位配置异常"
                LocationFailure.TIMEOUT -> "定位超时"
                LocationFailure.NO_CITY -> "城市未识别"
                LocationFailure.UNAVAILABLE -> "定位失败"
            }
    }

    /**
     * from never yields Idle or Loading.
     */
    companion object {
        /** Maps a [LocationFix] to its display state. */
        fun from(fix: LocationFix): HomeLocationState = when (fix) {
            is LocationFix.Fix -> Located(fix.city, fix.displayLabel)
            // A missing permission maps to its own state and never becomes Failed.
            LocationFix.NeedPermission -> NeedPermission
            is LocationFix.Failed -> Failed(fix.reason)
        }
    }
}
