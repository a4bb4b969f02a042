/*
 * Immutable state for the activities screen: the chosen tab and city, the city catalog with its
 * loading and error flags, filters, location status, the paged item list and an error message. New
 * states come from copies with changed fields, and nearbyDegraded is derived from tab and
 * location.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityCategoryCount
import com.rennolix.app.core.network.ActivityCity
import com.rennolix.app.core.network.ActivityItem

data class ActivitiesUiState(
    val tab: ActivityTab = ActivityTab.CITY,
    val selectedCity: ActivityCity = defaultActivityCity,
    val cityCatalog: List<ActivityCity> = emptyList(),
    val cityCatalogLoading: Boolean = false,
    val cityCatalogError: Boolean = false,
    val selectedCategory: String? = null,
    val freeOnly: Boolean = false,
    val sportTag: String? = null,
    val categories: List<ActivityCategoryCount> = emptyList(),
    val location: ActivityLocationState = ActivityLocationState.Idle,
    val items: List<ActivityItem> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val page: Int = 0,
    val hasMore: Boolean = false,
    val error: String? = null,
) {
    /**
     * True only on the NEARBY tab while location is neither Ready nor Requesting, so Idle or any
     * other location state counts as degraded.
     */
    val nearbyDegraded: Boolean
        get() = tab == ActivityTab.NEARBY &&
            location !is ActivityLocationState.Ready &&
            location != ActivityLocationState.Requesting
}
