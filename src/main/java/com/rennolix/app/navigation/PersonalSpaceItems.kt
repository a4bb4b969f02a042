package com.rennolix.app.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.network.AgentThreadVo
import com.rennolix.app.feature.agent.AgentHistoryState
import com.rennolix.app.feature.agent.AgentHistoryViewModel

/**
 * The drawer's list: shortcuts, assistant topics, the "最近聊天" header, the matching threads, and
 * the empty or error row and the "load more" row below them.
 */
internal fun personalSpaceItems(
    threads: List<AgentThreadVo>,
    onRoute: (String) -> Unit,
    topic: AssistantTopic,
    onTopic: (AssistantTopic) -> Unit,
    onThread: (String) -> Unit,
    history: AgentHistoryViewModel,
    state: State<AgentHistoryState>,
    query: MutableState<String>,
    scope: LazyListScope,
) = with(scope) {
    item { with(ShortcutsItem(onRoute)) { Content() } }
    val topics = AssistantTopic.entries
    items(topics.size, key = TopicKeyFunction({ it.name }, topics), contentType = TopicContentTypeFunction({ null }, topics)) {
        TopicItemContent(topics, topic, onTopic)(this, it)
    }
    item {
        Text("最近聊天", Modifier.padding(horizontal = 6.dp, vertical = 8.dp), color = warmInk2, fontSize = 12.sp)
    }
    // threadId is the key, so it must be unique within the list: LazyColumn rejects duplicate keys.
    items(threads.size, key = ThreadKeyFunction({ it.threadId }, threads), contentType = ThreadContentTypeFunction(NullContentTypeFunction, threads)) {
        ThreadItemContent(threads) { thread -> ThreadClick(onThread, thread)() }(this, it)
    }
    item { with(HistoryListEmpty(history, threads, state, query)) { Content() } }
    // More threads are offered only while the list is not narrowed by a search.
    if (historyStateOf(state).hasMore && threads == historyStateOf(state).threads) {
        item {
            TextButton(onClick = history::loadMore) { Text("加载更多", color = warmInk2, fontSize = 13.sp) }
        }
    }
}

/** 收起抽屉：先清焦点，免得搜索框在面板滑走时仍占着输入。 */
internal fun closePersonalSpace(focus: FocusManager, open: MutableState<Boolean>) {
    focus.clearFocus()
    open.value = false
}

internal fun historyStateOf(state: State<AgentHistoryState>): AgentHistoryState = state.value

internal fun queryOf(query: MutableState<String>): String = query.value
