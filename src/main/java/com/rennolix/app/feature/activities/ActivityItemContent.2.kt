package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rennolix.app.core.network.ActivityItem

@Suppress("ktlint:standard:function-naming")
private class ActivityItemContent(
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
