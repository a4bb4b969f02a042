/*
 * Renders the placeholder row of the history list: a retry button when loading failed, or a status
 * message when there are no threads to show.
 */
package com.rennolix.app.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.network.AgentThreadVo
import com.rennolix.app.feature.agent.AgentHistoryState
import com.rennolix.app.feature.agent.AgentHistoryViewModel

internal class HistoryListEmpty(
    private val history: AgentHistoryViewModel,
    private val threads: List<AgentThreadVo>,
    private val state: State<AgentHistoryState>,
    private val query: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // An error takes precedence, so the retry button shows even when threads is non-empty;
        // with no error and some threads, the row renders nothing.
        when {
            historyStateOf(state).error != null -> TextButton(onClick = { history.refresh() }) {
                Text("加载失败，点此重试", color = warmInk2, fontSize = 13.sp)
            }
            threads.isEmpty() -> {
                // Loading wins over the query, so loading with the query "x" shows the loading
                // text; a blank or whitespace-only query falls through to the default message.
                val empty = when {
                    historyStateOf(state).loading -> "正在加载…"
                    queryOf(query).isNotBlank() -> "没有找到这条聊天"
                    else -> "暂无最近聊天"
                }
                Text(empty, color = warmInk2, fontSize = 14.sp, modifier = Modifier.padding(12.dp))
            }
        }
    }

}
