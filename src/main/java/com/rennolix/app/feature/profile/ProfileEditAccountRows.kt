/*
 * Renders two tappable profile rows separated by a divider: one for the account ID and one for
 * sharing the profile card. Each tap goes straight to the caller's callback.
 */
package com.rennolix.app.feature.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable

import com.rennolix.app.core.designsystem.Line

@Composable
internal fun ProfileEditAccountRows(
    state: ProfileViewModel.UiState,
    onEditRennolixId: () -> Unit,
    onShareCard: () -> Unit,
) {
    // A null or blank rennolixId shows the not-set hint. Otherwise the row shows
    // AccountText.display of the hint, falling back to the raw ID when that result is blank.
    ProfileRow(
        title = "账号",
        subtitle = state.rennolixId
            ?.takeIf { it.isNotBlank() }
            ?.let { AccountText.display(state.rennolixIdHint).ifBlank { state.rennolixId.orEmpty() } }
            ?: "未设置。首次设置不占用一年一次的修改机会",
        icon = Icons.Outlined.Badge,
        onClick = onEditRennolixId,
    )
    HorizontalDivider(color = Line)
    ProfileRow(
        title = "分享我的名片",
        subtitle = "别人打开后可添加你，你会看到来自分享",
        icon = Icons.Outlined.Share,
        onClick = onShareCard,
    )
}
