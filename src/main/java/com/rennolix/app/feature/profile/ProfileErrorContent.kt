/*
 * Shows the profile error inside a column: a fixed heading, the error message from the UI state,
 * and a refresh button that calls onRetry.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.rennolix.app.core.designsystem.warmInk2

@Composable
internal fun ColumnScope.ProfileErrorContent(
    state: ProfileViewModel.UiState,
    onRetry: () -> Unit,
) {
    Text("\u4e2a\u4eba\u8d44\u6599\u52a0\u8f7d\u5931\u8d25")
    // orEmpty gives an empty string when profileError is null, so the Text never receives null.
    Text(state.profileError.orEmpty(), color = warmInk2)
    TextButton(
        onClick = onRetry,
        content = { Icon(Icons.Outlined.Refresh, contentDescription = null) },
    )
}
