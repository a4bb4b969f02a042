package com.rennolix.app.feature.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.util.MatterBucket
import com.rennolix.app.feature.profile.MineCard

internal class OrderListScreenContent(
    private val visible: List<OrderListViewModel.MatterItem>,
    private val listState: LazyListState,
    private val onOpenOrder: (Long) -> Unit,
    private val state: State<OrderListViewModel.UiState>,
    private val model: OrderListViewModel
) {
    // Scaffold body: bucket selector on top, then loading / error / empty / list content.
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(Modifier.fillMaxSize().padding(padding)) {
            SingleChoiceSegmentedButtonRow(
                Modifier.fillMaxWidth().padding(horizontal = Spacing.l, vertical = Spacing.m)
            ) {
                // itemShape takes index and count so only the first and last segments get outer
                // rounded corners.
                MatterBucket.entries.forEachIndexed { i, b ->
                    SegmentedButton(
                        selected = state.value.bucket == b,
                        onClick = { model.setBucket(b) },
                        shape = SegmentedButtonDefaults.itemShape(i, MatterBucket.entries.size)
                    ) { Text(b.title) }
                }
            }
            when {
                // Loading is checked first, so the spinner hides any error, empty or list state.
                state.value.loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                // Error card replaces content only when no items are loaded; if a later load fails
                // while items exist, the list stays visible instead.
                state.value.error != null && state.value.items.isEmpty() -> Box(Modifier.padding(Spacing.l), contentAlignment = Alignment.TopStart) {
                    MineCard {
                        Column(verticalArrangement = Arrangement.spacedBy(Spacing.s)) {
                            Text("加载失败", style = MaterialTheme.typography.titleSmall)
                            // Re-reads state.value, which a smart cast cannot narrow, so the elvis
                            // keeps the type non-null.
                            Text(state.value.error ?: "", color = MaterialTheme.colorScheme.error)
                            Button(onClick = { model.reload() }) { Text("重试") }
                        }
                    }
                }
                // Emptiness is judged on visible, not state items, so a bucket with nothing to
                // show gets this card even when items exist.
                visible.isEmpty() -> Box(Modifier.padding(Spacing.l), contentAlignment = Alignment.TopStart) {
                    MineCard { Text("该分类暂无待办", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                }
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = Spacing.l, end = Spacing.l, top = Spacing.s, bottom = Spacing.xl),
                    verticalArrangement = Arrangement.spacedBy(Spacing.m)
                ) {
                    // Keys are order ids, so an order must appear at most once in visible; a
                    // duplicate key makes LazyColumn throw.
                    items(visible, key = { it.order.id }) { item ->
                        Column(Modifier.fillMaxWidth().padding(vertical = Spacing.xs).clickable { onOpenOrder(item.order.id) }) {
                            StatusBadge(item.matterTag, item.matterKind)
                            Text(item.order.orderNo, style = MaterialTheme.typography.titleSmall, maxLines = 1)
                            Text(item.header, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                            Text(item.action, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                            StatusBadge(item.kindTag, item.kindKind)
                        }
                    }
                    // Footer spinner shows only while a further page loads, after the existing
                    // rows.
                    if (state.value.loadingMore) {
                        // String key cannot collide with the Long order-id keys above.
                        item(key = "footer") {
                            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                        }
                    }
                }
            }
        }
    }
}
