/*
 * Shows the loaded orders as cards, filtered by the selected bucket, and fetches further pages as
 * the user scrolls. OrderListScreen reads uiState from OrderListViewModel and renders one of four
 * states: a loading spinner, an error with retry, an empty message, or the list. Bucket buttons
 * and the near-end trigger call back into the view model, whose one-off events appear as
 * snackbars. Each row is drawn by MatterCard, which takes its button label from matterCta; both
 * the card button and the list tap lead to onOpenOrder with the order id.
 */
package com.rennolix.app.feature.order

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.MoneyText
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StatusBadge
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.line
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.network.Order
import com.rennolix.app.core.util.MatterBucket
import com.rennolix.app.core.util.OrderStatuses
import com.rennolix.app.core.util.TimeText
import com.rennolix.app.feature.profile.MineAction

// 订单列表：分页，点击进入详情。
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderListScreen(
    viewModel: OrderListViewModel = hiltViewModel(),
    onOpenOrder: (Long) -> Unit,
    onBack: (() -> Unit)? = null,
) {
    // Collection pauses while the lifecycle is below STARTED, so a background screen does not
    // recompose on new state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    // These are only the rows of the selected bucket, while state.items holds every loaded row;
    // the empty-state message compares the two.
    val items = state.filteredOrders

    // 滑到底自动拉下一页
    val nearEnd by remember {
        // derivedStateOf re-reads layout on every scroll frame but only notifies readers when the
        // Boolean flips. With 20 items and last visible index 17, 17 >= 20 - 3 is true. The total
        // > 0 guard matters because an empty list gives lastIndex -1, which would otherwise pass
        // -1 >= -3.
        derivedStateOf {
            val layout = listState.layoutInfo
            val lastIndex = layout.visibleItemsInfo.lastOrNull()?.index ?: -1
            val total = layout.totalItemsCount
            total > 0 && lastIndex >= total - 3
        }
    }
    // Keyed on nearEnd, so loadMore runs once each time the flag turns true, not on every frame
    // spent near the end. The footer row counts in totalItemsCount, so it shifts the threshold by
    // one while shown.
    LaunchedEffect(nearEnd) { if (nearEnd) viewModel.loadMore() }

    // The Unit key keeps one collector for the screen's lifetime. showSnackbar suspends until the
    // snackbar is dismissed, so events queue and appear one at a time.
    LaunchedEffect(Unit) {
        viewModel.events.collect { msg ->
            snackbar.showSnackbar(msg)
        }
    }

    val bg = warmBase
    Scaffold(
        topBar = {
            TopAppBar(
                title = { RennolixTopBarTitle("发单") },
                navigationIcon = {
                    if (onBack != null) {
                        // The back button exists only when a caller passes onBack; otherwise the
                        // navigation slot is empty.
                        TextButton(onClick = onBack) {
                            Text("我", color = ink, style = RennolixType.caption)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = bg,
                    titleContentColor = ink,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = bg,
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            SingleChoiceSegmentedButtonRow(
                Modifier.fillMaxWidth().padding(horizontal = Spacing.l, vertical = Spacing.m)
            ) {
                // itemShape takes index and count so only the first and last segments get outer
                // rounded corners. Switching buckets filters the loaded rows and does not reload.
                MatterBucket.entries.forEachIndexed { i, b ->
                    SegmentedButton(
                        selected = state.selectedBucket == b,
                        onClick = { viewModel.selectBucket(b) },
                        shape = SegmentedButtonDefaults.itemShape(i, MatterBucket.entries.size)
                    ) { Text(OrderStatuses.bucketLabel(b)) }
                }
            }
            Box(modifier = Modifier.fillMaxSize()) {
                // Branch order matters. Loading and error take over the screen only when no rows
                // are shown, so a refresh or page load with rows already visible keeps the list in
                // place.
                when {
                    state.loading && items.isEmpty() -> StateBlock(isLoading = true)
                    // Retry calls refresh, which restarts loading rather than asking for the next
                    // page.
                    state.error != null && items.isEmpty() -> StateBlock(
                        message = state.error,
                        columnScope = {
                            TextButton(onClick = { viewModel.refresh() }) { Text("重试") }
                        },
                    )
                    // Emptiness is judged on the bucket's rows, so a bucket with nothing to show says
                    // so even when other buckets have orders.
                    items.isEmpty() -> StateBlock(message = if (state.items.isEmpty()) "暂无订单" else "该分类暂无待办")
                    else -> LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(Spacing.l),
                        verticalArrangement = Arrangement.spacedBy(Spacing.m),
                    ) {
                        // Keys are order ids; the view model merges the two roles by id, so each
                        // order appears once.
                        items(items, key = { it.order.id }) { item ->
                            MatterCard(item) { onOpenOrder(item.order.id) }
                        }
                        // Footer spinner shows only while a further page loads, after the existing
                        // rows. The string key cannot collide with the Long order-id keys above.
                        if (state.loadingMore) {
                            item(key = "footer") {
                                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun MatterCard(item: OrderListViewModel.MatterItem, onOpen: () -> Unit) {
    val order = item.order
    // The role text depends only on mineAsBuyer: true gives "你发的", false gives "你接的".
    val role = if (item.mineAsBuyer) "你发的" else "你接的"
    // When TimeText.short yields a blank string, the fixed placeholder fills the slot so the
    // caption never ends in an empty segment.
    val whenText = TimeText.short(order.createdAt).ifBlank { "截止 —" }
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, line, RoundedCornerShape(22.dp)),
        shape = RoundedCornerShape(22.dp),
        color = card,
    ) {
        Column(Modifier.padding(Spacing.l)) {
            Text(order.title, color = ink, maxLines = 2, style = RennolixType.cardTitle)
            // Orders without an order number drop this line entirely rather than leaving a blank
            // row.
            if (order.orderNo.isNotBlank()) {
                Text(order.orderNo, color = ink2, maxLines = 1, style = RennolixType.micro)
            }
            Spacer(Modifier.height(Spacing.xs))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the caption all width left after the badge, so the badge stays
                // flush right and long captions wrap inside their share.
                Text(
                    "$role · ${OrderStatuses.label(order.status)} · $whenText",
                    modifier = Modifier.weight(1f),
                    color = ink2,
                    style = RennolixType.caption,
                )
                // The badge repeats the status label from the caption, drawn in the colour
                // OrderStatuses picks for that status.
                StatusBadge(OrderStatuses.label(order.status), OrderStatuses.color(order.status))
            }
            Spacer(Modifier.height(Spacing.m))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The amount is passed in cents, and MoneyText does the formatting. The weight
                // keeps the action button pinned to the right edge.
                MoneyText(order.amountCents, Modifier.weight(1f))
                // The button label comes from matterCta, and every label runs the same onOpen as
                // the card, opening the detail screen. The 48dp height sets the button's tap area.
                MineAction(matterCta(order), modifier = Modifier.height(48.dp), onClick = onOpen)
            }
        }
    }
}

// 按订单状态给出卡片操作按钮的文案
private fun matterCta(order: Order): String = when (order.status) {
    "PENDING_ACCEPTANCE" -> "去验收"
    "PENDING_PAY" -> "去支付"
    else -> "查看"
}
