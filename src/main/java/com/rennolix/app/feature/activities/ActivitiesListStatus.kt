/*
 * Status pieces for the activities list: an error message with a retry button, and a footer that
 * either spins while the next page loads or offers to load more. Both read only ActivitiesUiState
 * and start work through ActivitiesViewModel method references.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2

/** 列表为空且加载失败时的提示与重试。 */
@Composable
internal fun errorStatusContent(viewModel: ActivitiesViewModel, uiState: ActivitiesUiState) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(Spacing.s)) {
        // A null error shows as empty text, so the retry button still appears.
        Text(uiState.error.orEmpty(), color = ink2, style = RennolixType.body)
        TextButton(onClick = viewModel::refresh) { Text("重试") }
    }
}

/** 列表尾部：加载下一页时转圈，否则给出「加载更多」。 */
@Composable
internal fun LoadMore(viewModel: ActivitiesViewModel, uiState: ActivitiesUiState) {
    Box(Modifier.fillMaxWidth().padding(vertical = Spacing.s), contentAlignment = Alignment.Center) {
        // While loadingMore is true the button is not composed, so a second loadMore cannot be
        // tapped until the flag drops.
        if (uiState.loadingMore) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        } else {
            TextButton(onClick = viewModel::loadMore) { Text("加载更多") }
        }
    }
}
