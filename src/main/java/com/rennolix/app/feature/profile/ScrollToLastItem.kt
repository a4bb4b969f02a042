/*
 * Animates listState to its last item, whose index is the laid-out total item count minus one.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToLastItem(listState: LazyListState) {
    listState.animateScrollToItem(listState.layoutInfo.totalItemsCount - 1)
}
