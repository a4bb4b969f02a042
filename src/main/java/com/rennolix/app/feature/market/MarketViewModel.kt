/*
 * Holds the state of a paged, filterable market listing screen, with the keyword seeded from saved
 * state under "keyword". At start it loads the category tree once, flattening it into filter
 * chips, and fetches page 1. refresh cancels any in-flight page request, resets to page 1 and puts
 * failures into the UI state. loadMore fetches the next page from a state snapshot and appends
 * only items whose ids are new. Its failures go out as one-shot messages on events.
 */
package com.rennolix.app.feature.market

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.Listing
import com.rennolix.app.core.network.MarketApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** 集市列表 VM：拉取分类作为筛选项，并分页加载商品列表。 */
@HiltViewModel
class MarketViewModel @Inject constructor(
    private val marketApi: MarketApi,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /** 分类筛选项：id 为空表示「全部」。 */
    data class CategoryChip(val id: Long?, val name: String)

    data class UiState(
        val chips: List<CategoryChip> = listOf(CategoryChip(null, "全部")),
        val selectedChipId: Long? = null,
        val keyword: String = "",
        val items: List<Listing> = emptyList(),
        val total: Long = 0,
        val page: Int = 0,
        val loading: Boolean = false,
        val loadingMore: Boolean = false,
        val error: String? = null,
    ) {
        /**
         * With total 0 before the first response this is false, so loadMore does nothing; for
         * example, 20 items of total 45 gives true.
         */
        val hasMore: Boolean get() = items.size < total
    }

    private val _uiState = MutableStateFlow(
        UiState(keyword = savedStateHandle.get<String>("keyword") ?: "")
    )
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * With no replay, a message is lost if nothing collects it; the one extra buffer slot lets
     * tryEmit hand a message to a slow collector without suspending.
     */
    private val _events = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Stops overlapping loadMore requests; it is cleared in the finally block, which also runs
     * when refresh cancels the job.
     */
    private var loadingMoreJob = false
    private var refreshTask: Job? = null
    private var loadMoreTask: Job? = null

    /**
     * Both calls launch concurrently; if the categories fail, only the "全部" chip remains.
     */
    init {
        loadCategories()
        refresh()
    }

    /** 分类树打平成筛选 chip（置于「全部」之后）。 */
    private fun loadCategories() {
        viewModelScope.launch {
            try {
                val resp = marketApi.getCategories()
                // A non-zero code leaves the default chips without any message.
                if (resp.code == 0) {
                    val chips = flatten(resp.data ?: emptyList()).map { CategoryChip(it.id, it.name) }
                    _uiState.update { it.copy(chips = listOf(CategoryChip(null, "全部")) + chips) }
                }
            } catch (_: Exception) { /* 分类失败不影响列表 */ }
        }
    }

    /**
     * Depth-first pre-order, with each parent before its descendants: roots A(child B(child C))
     * and D give A, B, C, D.
     */
    private fun flatten(categories: List<com.rennolix.app.core.network.Category>): List<com.rennolix.app.core.network.Category> {
        val out = ArrayList<com.rennolix.app.core.network.Category>()
        for (category in categories) {
            out.add(category)
            out.addAll(flatten(category.children))
        }
        return out
    }

    fun selectChip(id: Long?) {
        // Picking the chip that is already selected does not refetch.
        if (_uiState.value.selectedChipId == id) return
        _uiState.update { it.copy(selectedChipId = id) }
        refresh()
    }

    /**
     * Only stores the text; nothing is fetched until search or another refresh.
     */
    fun onKeywordChange(value: String) {
        _uiState.update { it.copy(keyword = value) }
    }

    fun search() = refresh()

    fun refresh() {
        // Cancelling both keeps an older response from overwriting the results of the new filter.
        refreshTask?.cancel()
        loadMoreTask?.cancel()
        refreshTask = viewModelScope.launch {
            // Resetting page to 0 blocks loadMore until the first page arrives.
            _uiState.update { it.copy(loading = true, loadingMore = false, error = null, page = 0) }
            try {
                // Read after the update above, so the current chip and keyword are used; a blank
                // keyword is sent as null.
                val state = _uiState.value
                val resp = marketApi.getListings(
                    categoryId = state.selectedChipId,
                    keyword = state.keyword.trim().ifEmpty { null },
                    page = 1,
                )
                val page = resp.data
                if (resp.code == 0 && page != null) {
                    _uiState.update {
                        it.copy(loading = false, items = page.list, total = page.total, page = 1)
                    }
                } else {
                    _uiState.update { it.copy(loading = false, error = ErrorMessages.messageFor(resp.code, resp.message)) }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancellation by a newer refresh is not shown as a network
                // error.
                throw e
            } catch (_: Exception) {
                _uiState.update { it.copy(loading = false, error = "网络异常，请稍后重试") }
            }
        }
    }

    fun loadMore() {
        // The request parameters and the next page number come from this snapshot, not from later
        // state.
        val current = _uiState.value
        if (loadingMoreJob || current.loading || !current.hasMore || current.page == 0) return
        loadingMoreJob = true
        loadMoreTask = viewModelScope.launch {
            _uiState.update { it.copy(loadingMore = true) }
            try {
                val resp = marketApi.getListings(
                    categoryId = current.selectedChipId,
                    keyword = current.keyword.trim().ifEmpty { null },
                    page = current.page + 1,
                )
                val page = resp.data
                if (resp.code == 0 && page != null) {
                    _uiState.update { state ->
                        val dedup = page.list.filter { item -> state.items.none { it.id == item.id } }
                        state.copy(
                            items = state.items + dedup,
                            total = page.total,
                            page = current.page + 1,
                            loadingMore = false,
                        )
                    }
                } else {
                    _uiState.update { it.copy(loadingMore = false) }
                    // On a load-more failure the loaded list stays and only a transient message is
                    // emitted.
                    _events.tryEmit(ErrorMessages.messageFor(resp.code, resp.message))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _uiState.update { it.copy(loadingMore = false) }
                _events.tryEmit("网络异常，请稍后重试")
            } finally {
                loadingMoreJob = false
            }
        }
    }
}
