/*
 * Draws the top bar's mark-all-read button. It reads the UI state from a Compose State, so the
 * button appears and disappears as the screen recomposes.
 */
package com.rennolix.app.feature.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.rennolix.app.R

/** Top-bar trailing action: "Mark all read", only while unread items exist. */
internal class TopBarActions(
    private val viewModel: NotificationViewModel,
    private val stateDelegate: State<NotificationUiState>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Reading the delegate here makes this composable recompose when the state changes.
        val state by stateDelegate
        // Nothing is shown when the list is empty or every item is already read.
        if (state.items.any { !it.read }) {
            TextButton(onClick = viewModel::markAllRead) {
                Text(stringResource(R.string.notifications_mark_all_read))
            }
        }
    }
}
