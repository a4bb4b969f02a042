/*
 * Shows the notification list from NotificationViewModel.uiState and turns gestures into
 * view-model calls. The first page loads only while the state's page is 0. Pull-to-refresh and the
 * retry button share one remembered refresh callback. A footer item calls loadMore whenever it is
 * composed with a new page or item count. One-shot messages from viewModel.events go to a
 * snackbar, and what fills the screen is chosen from loading, error and item count in a fixed
 * order.
 */
package com.rennolix.app.feature.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.R
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2

/**
 * 消息列表：下拉刷新、滑到底加载下一页、「全部已读」。点一条先标已读，再按链接类型打开。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationScreen(
    onBack: () -> Unit,
    onOpenActivity: (String) -> Unit,
    onOpenOrder: (Long) -> Unit,
    onOpenActivityMessage: (publicId: String, messageId: Long?) -> Unit,
    onOpenIndustry: (String) -> Unit,
    viewModel: NotificationViewModel = hiltViewModel(),
) {
    // The State holder itself is handed to TopBarActions below, while the delegated state reads
    // its current value inside this composable.
    val stateHolder = viewModel.uiState.collectAsStateWithLifecycle()
    val state by stateHolder
    val snackbar = remember { SnackbarHostState() }
    val listState = rememberLazyListState()
    // One callback instance per view model, shared by pull-to-refresh and the retry button.
    val refresh = remember(viewModel) { RefreshAction(viewModel) }

    // 首次进入才拉第一页；返回本页时保留已加载的列表
    LaunchedEffect(viewModel) {
        // Reads uiState.value once when the effect starts; page 0 is the only case that starts a
        // load from here.
        if (viewModel.uiState.value.page == 0) viewModel.refresh()
    }
    LaunchedEffect(viewModel, snackbar) {
        // Collection restarts if the view model or the snackbar host changes; each event is handed
        // to SnackbarMessageCollector.
        viewModel.events.collect(SnackbarMessageCollector(snackbar))
    }

    // The navigation icon and the actions lambdas are each remembered against their inputs and
    // then called in place, the actions one with the app bar's row scope as receiver.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("消息") },
                navigationIcon = { remember(onBack) { BackIconButton(onBack) }() },
                actions = { remember(viewModel, stateHolder) { TopBarActions(viewModel, stateHolder) }(this) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = warmBase,
                    titleContentColor = warmInk,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = warmBase,
    ) { padding ->
        PullToRefreshBox(
            // 首屏加载由下方居中的转圈表示，下拉指示只跟随已有列表时的刷新
            isRefreshing = state.loading && state.items.isNotEmpty(),
            onRefresh = refresh,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // Branch order decides what shows: the spinner and the error block replace the list
            // only while it is empty, so a failed refresh over loaded items keeps the list on
            // screen.
            when {
                state.loading && state.items.isEmpty() -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }

                state.error != null && state.items.isEmpty() -> Column(
                    modifier = Modifier.fillMaxSize().padding(Spacing.xl),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // orEmpty is needed because the delegated state property cannot be smart-cast,
                    // even though this branch only runs with a non-null error.
                    Text(state.error.orEmpty(), style = RennolixType.body, color = warmInk2)
                    TextButton(onClick = refresh) { Text(stringResource(R.string.retry)) }
                }

                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(vertical = Spacing.s),
                ) {
                    // The empty placeholder is a list item, so the LazyColumn stays under the
                    // refresh box even when there are no rows.
                    if (state.isEmpty) {
                        item(key = "empty") {
                            Text(
                                text = "暂无消息",
                                modifier = Modifier.fillMaxWidth().padding(Spacing.xl),
                                style = RennolixType.body,
                                color = warmInk2,
                            )
                        }
                    }
                    // Reading items once means the count, keys, content types and row content all
                    // work from the same list instance.
                    val items = state.items
                    val itemContent = ItemContent(
                        items,
                        viewModel,
                        onOpenActivityMessage,
                        onOpenActivity,
                        onOpenOrder,
                        onOpenIndustry,
                    )
                    items(
                        count = items.size,
                        key = ItemKey({ it.id }, items),
                        contentType = ItemContentType(NullKey, items),
                        itemContent = { itemContent(this, it) },
                    )
                    if (state.hasMore) {
                        // The footer's effect is keyed on page and item count. A load that changes
                        // either one restarts it and fetches again if the footer is still
                        // composed. A failed load changes neither, so nothing repeats until the
                        // footer leaves composition and comes back.
                        item(key = "more") {
                            // 这一项进入可见区即加载下一页；失败时保留列表，再次滑到底重试
                            LaunchedEffect(state.page, state.items.size) { viewModel.loadMore() }
                            Box(Modifier.fillMaxWidth().padding(Spacing.l), contentAlignment = Alignment.Center) {
                                // The footer box is always emitted, so the item keeps its place in
                                // the list; only the spinner depends on loadingMore.
                                if (state.loadingMore) {
                                    CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
