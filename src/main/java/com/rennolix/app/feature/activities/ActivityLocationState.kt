/*
 * Models the activity-discovery location anchor as a closed set: idle, requesting, needing
 * permission, ready with coordinates and label, or failed with a reason.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.location.LocationFailure

/** 活动发现的定位锚点。 */
sealed interface ActivityLocationState {
    data object Idle : ActivityLocationState
    data object Requesting : ActivityLocationState
    data object NeedPermission : ActivityLocationState
    data class Ready(val lat: Double, val lng: Double, val label: String) : ActivityLocationState
    data class Failed(val reason: LocationFailure) : ActivityLocationState
}
