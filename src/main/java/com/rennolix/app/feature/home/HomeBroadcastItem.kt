/*
 * Renders the broadcast section as one lazy-list item. It reads the current HomeUiState when it
 * composes and passes the broadcasts, their loading flag and the feedback callback on to
 * HomeBroadcast.
 */
package com.rennolix.app.feature.home

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class HomeBroadcastItem(
    private val onOpenFeedback: () -> Unit,
    private val uiState: State<HomeUiState>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading uiState.value during composition makes this item recompose whenever the shared
        // state changes.
        val state = uiState.value
        HomeBroadcast(
            broadcasts = state.broadcasts,
            loading = state.broadcastsLoading,
            onOpenFeedback = onOpenFeedback,
            modifier = Modifier.padding(horizontal = 16.dp).padding(top = 12.dp),
        )
    }
}
