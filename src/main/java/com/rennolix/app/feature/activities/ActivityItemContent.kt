package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rennolix.app.core.network.ActivityItem

/**
 * Body for one row of the activity list.
 */
internal class ActivityItemContent(
    private val items: List<ActivityItem>,
    private val onOpenActivity: (ActivityItem) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so the list's item count must come from this same
        // list.
        val activity = items[index]
        // The click passes the whole item, not just its index.
        ActivityRow(activity, { onOpenActivity(activity) })
    }
}

/**
 * The same row body for callers that open an activity by its public id.
 */
@Suppress("ktlint:standard:function-naming")
private class ActivityPublicIdItemContent(
    private val items: List<ActivityItem>,
    private val onOpenActivity: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The index must be within items.
        val item = items[index]
        // Rebuilt only when the callback or item changes, so recompositions reuse the same click
        // action.
        val onClick = remember(onOpenActivity, item) { OpenActivityAction(onOpenActivity, item) }
        ActivityRow(item, onClick)
    }
}
