/*
 * Holds paged detail state for one activity place, starting in loading at page 0 with no items and
 * no error.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityItem
import com.rennolix.app.core.network.ActivityPlace

data class ActivityPlaceDetailState(
    val place: ActivityPlace? = null,
    val items: List<ActivityItem> = emptyList(),
    val loading: Boolean = true,
    val page: Int = 0,
    val hasMore: Boolean = false,
    val error: String? = null,
)
