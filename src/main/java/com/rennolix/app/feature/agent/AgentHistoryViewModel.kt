/*
 * Fetches the thread list whenever an account session exists and a refresh has been requested, and
 * exposes it as paged AgentHistoryState. A combined session and refresh-count flow drives one
 * fetch at a time. The full result is kept in loaded, and page and loadMore reveal it twenty
 * threads at a time. Nothing loads until refresh is called at least once.
 */
package com.rennolix.app.feature.agent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.network.AgentThreadApi
import com.rennolix.app.core.network.AgentThreadVo
import com.rennolix.app.core.network.ErrorMessages
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * agent 历史记录 VM，依赖 [AgentThreadApi] 与 [TokenStore]。
 */
@HiltViewModel
class AgentHistoryViewModel @Inject constructor(
    private val api: AgentThreadApi,
    tokens: TokenStore,
) : ViewModel() {
    /**
     * Starts at 0, meaning no load yet; each refresh bumps it so combine emits again even when the
     * session is unchanged.
     */
    private val refreshCount = MutableStateFlow(0)
    private val _state = MutableStateFlow(AgentHistoryState())
    val state: StateFlow<AgentHistoryState> = _state.asStateFlow()

    /** Every thread of the last load; the state shows them a page at a time. */
    private var loaded: List<AgentThreadVo> = emptyList()

    init {
        viewModelScope.launch {
            // 登录和显式刷新共用同一个数据流，新的触发会取消还在进行的旧请求。
            combine(tokens.accountSession, refreshCount) { session, count -> session to count }
                .collectLatest { (session, count) ->
                    if (session == null || count == 0) {
                        // Signed out or never refreshed: reset to the empty state without calling
                        // the API.
                        _state.value = AgentHistoryState()
                        return@collectLatest
                    }
                    _state.value = AgentHistoryState(loading = true)
                    _state.value = try {
                        api.threads().let { response ->
                            @Suppress("UNCHECKED_CAST")
                            val threads = (response.data as Map<String, Any?>?)?.get("list") as List<AgentThreadVo>?
                            when {
                                // A non-zero code maps through ErrorMessages; a missing list gets
                                // its own message.
                                response.code != 0 ->
                                    AgentHistoryState(error = ErrorMessages.messageFor(response.code, response.message))
                                threads == null -> AgentHistoryState(error = "未能读取聊天列表")
                                else -> {
                                    loaded = threads
                                    page(PAGE_SIZE)
                                }
                            }
                        }
                    } catch (e: CancellationException) {
                        // Rethrown so collectLatest can cancel this fetch when a newer trigger
                        // arrives.
                        throw e
                    } catch (_: Exception) {
                        AgentHistoryState(error = "网络异常，请稍后重试")
                    }
                }
        }
    }

    /**
     * With 45 loaded threads, count 40 shows 40 threads with hasMore true, while count 60 shows 45
     * with hasMore false.
     */
    private fun page(count: Int) = AgentHistoryState(threads = loaded.take(count), hasMore = loaded.size > count)

    fun loadMore() {
        // Grows the shown list by one page from its current size, and leaves the state unchanged
        // once hasMore is false.
        _state.update { if (it.hasMore) page(it.threads.size + PAGE_SIZE) else it }
    }

    fun refresh() {
        refreshCount.update { it + 1 }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
