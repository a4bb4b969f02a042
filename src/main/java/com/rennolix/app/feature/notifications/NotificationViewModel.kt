/*
 * Holds the paged notification list and read flags in one StateFlow, and sends one-off error texts
 * through a SharedFlow. refresh and loadMore both go through load, which fetches pages of 20 from
 * NotificationsApi and either replaces the list or appends to it. markRead and markAllRead call
 * the API first and change local read flags only after a zero response code. load sets its loading
 * flags before its coroutine starts, so loadMore's guard turns away overlapping page requests.
 */
package com.rennolix.app.feature.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.NotificationItem
import com.rennolix.app.core.network.NotificationsApi
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationViewModel @Inject constructor(
    private val notificationsApi: NotificationsApi,
) : ViewModel() {
    /**
     * Starts with loading true, so the screen shows as loading before the first refresh is called.
     */
    private val _uiState = MutableStateFlow(NotificationUiState(loading = true))
    val uiState: StateFlow<NotificationUiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends here; the one buffer slot holds a message for a slow collector, but a
     * message sent while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Unlike loadMore, refresh has no guard and always restarts from page 1.
     */
    fun refresh() {
        load(reset = true)
    }

    fun loadMore() {
        val snapshot = _uiState.value
        // Skips while any load is in flight or when the state reports no further pages, so
        // scrolling to the end does not fire duplicate requests.
        if (snapshot.loading || snapshot.loadingMore || !snapshot.hasMore) return
        load(reset = false)
    }

    fun markRead(item: NotificationItem) {
        // Items already read make no network call.
        if (item.read) return
        viewModelScope.launch {
            try {
                val response = notificationsApi.markRead(item.id)
                // A nonzero code means the server refused; its message is shown, or the fallback
                // text when blank.
                if (response.code != 0) {
                    _events.tryEmit(response.message.ifBlank { "标记已读失败" })
                    return@launch
                }
                // Chat mentions are not marked read in the local list
                if (item.type == "ACTIVITY_CHAT_MENTION") return@launch
                // Only the item with the matching id is flipped; the rest keep their flags.
                _uiState.update { state ->
                    state.copy(items = state.items.map { if (it.id == item.id) it.copy(read = true) else it })
                }
            } catch (e: Exception) {
                // Rethrows cancellation so the coroutine ends when viewModelScope is cleared,
                // instead of showing it as an error.
                if (e is CancellationException) throw e
                _events.tryEmit(e.message ?: "标记已读失败")
            }
        }
    }

    fun markAllRead() {
        viewModelScope.launch {
            try {
                val response = notificationsApi.markAllRead()
                if (response.code != 0) {
                    _events.tryEmit(response.message.ifBlank { "全部已读失败" })
                    return@launch
                }
                // Only items already loaded are flagged; pages fetched later keep the read values
                // the server sends.
                _uiState.update { state ->
                    state.copy(items = state.items.map { it.copy(read = true) })
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _events.tryEmit(e.message ?: "全部已读失败")
            }
        }
    }

    private fun load(reset: Boolean) {
        // Example: after page 2 is loaded, loadMore asks for page 3.
        val nextPage = if (reset) 1 else _uiState.value.page + 1
        // A refresh clears the old error; loading more keeps it.
        _uiState.update { it.copy(loading = reset, loadingMore = !reset, error = if (reset) null else it.error) }
        viewModelScope.launch {
            try {
                val response = notificationsApi.list(nextPage, 20)
                val page = response.data
                // page and total are taken from the response, not from nextPage.
                if (response.code == 0 && page != null) {
                    _uiState.update { state ->
                        state.copy(
                            items = if (reset) page.list else state.items + page.list,
                            loading = false,
                            loadingMore = false,
                            error = null,
                            page = page.page,
                            total = page.total,
                        )
                    }
                } else {
                    // A failed refresh sets error, while a failed load-more only clears the flags,
                    // so the loaded list stays visible and loadMore can be tried again.
                    _uiState.update {
                        it.copy(
                            loading = false,
                            loadingMore = false,
                            error = if (reset) response.message.ifBlank { "加载失败" } else it.error,
                        )
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                _uiState.update {
                    it.copy(
                        loading = false,
                        loadingMore = false,
                        error = if (reset) e.message ?: "加载失败" else it.error,
                    )
                }
            }
        }
    }
}
