/*
 * Holds the favorites list with session, user id and error; savedIds lets callers check membership
 * by publicId.
 */
package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityItem

data class ActivityFavoritesState(
    val session: String? = null,
    val userId: Long? = null,
    val items: List<ActivityItem> = emptyList(),
    val error: String? = null,
) {
    /** 已收藏活动的 publicId 集合，由 items 得出。 */
    val savedIds: Set<String>
        get() = items.mapTo(mutableSetOf()) { it.publicId }
}
