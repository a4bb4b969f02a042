/*
 * Holds the notification screen state, with two flags computed on each read.
 */
package com.rennolix.app.feature.notifications

import com.rennolix.app.core.network.NotificationItem

data class NotificationUiState(
    val items: List<NotificationItem> = emptyList(),
    val loading: Boolean = false,
    val loadingMore: Boolean = false,
    val error: String? = null,
    val page: Int = 0,
    val total: Long = 0,
) {
    /**
     * Page 0 means no page is loaded yet, so this is false. With 40 of 45 items on page 2 it is
     * true.
     */
    val hasMore: Boolean get() = page > 0 && items.size < total
    val isEmpty: Boolean get() = !loading && error == null && items.isEmpty()
}
