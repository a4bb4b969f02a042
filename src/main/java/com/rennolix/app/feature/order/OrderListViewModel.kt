/*
 * Holds the order list screen state: it fetches the buyer and provider order lists for the same
 * page number at once and merges them into one list keyed by order id. refresh replaces the list
 * with page 1, and loadMore appends the next page, skipping ids already shown. Both publish
 * through uiState, while loadMore failures go out as one-off messages on events. The page field
 * and the loadingMoreJob flag keep a second loadMore from starting while one is running or before
 * the first page exists.
 */
package com.rennolix.app.feature.order

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.Order
import com.rennolix.app.core.network.OrderApi
import com.rennolix.app.core.util.MatterBucket
import com.rennolix.app.core.util.OrderStatuses
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 订单列表 ViewModel。
 * 对 buyer 与 provider 两个角色并发拉取，客户端按 id 去重后合并。
 */
@HiltViewModel
class OrderListViewModel @Inject constructor(private val orderApi: OrderApi) : ViewModel() {

    /**
     * A page of 0 means no page has been applied yet, and loadMore does nothing until refresh sets
     * it to 1.
     */
    data class UiState(
        val selectedBucket: MatterBucket = MatterBucket.ACTION_REQUIRED,
        val items: List<MatterItem> = emptyList(),
        val total: Long = 0,
        val page: Int = 0,
        val loading: Boolean = false,
        val loadingMore: Boolean = false,
        val error: String? = null,
        val morePages: Boolean = false,
    ) {
        /**
         * items holds every bucket, and the bucket comes from each order's status.
         */
        val filteredOrders get() = items.filter { OrderStatuses.bucket(it.order.status) == selectedBucket }
        val hasMore get() = morePages
    }

    /**
     * mineAsBuyer is true when the order came from the buyer list, which wins when both lists hold
     * the same id.
     */
    data class MatterItem(val order: Order, val mineAsBuyer: Boolean)

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * The one-slot buffer lets the non-suspending tryEmit in the catch block deliver to a
     * collector that is not ready yet.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    /**
     * Set before launching and cleared in finally, so repeated taps cannot start overlapping page
     * loads.
     */
    private var loadingMoreJob = false

    init { refresh() }

    fun selectBucket(bucket: MatterBucket) {
        _uiState.update { it.copy(selectedBucket = bucket) }
    }

    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(page = 0, loading = true, error = null) }
            try {
                val merged = loadPage(1)
                _uiState.update {
                    it.copy(loading = false, items = merged.items, total = merged.total, page = 1, error = null, morePages = merged.more)
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(loading = false, error = "网络异常，请稍后重试") }
            }
        }
    }

    fun loadMore() {
        val state = _uiState.value
        if (loadingMoreJob || state.loading || !state.hasMore || state.page == 0) return

        loadingMoreJob = true
        viewModelScope.launch {
            _uiState.update { it.copy(loadingMore = true) }
            try {
                try {
                    val merged = loadPage(state.page + 1)
                    // If either role fails, the whole page is rejected and the page number stays
                    // put, so a retry fetches both lists again. refresh keeps such a partial first
                    // page.
                    if (!merged.complete) throw IllegalStateException("partial page")
                    _uiState.update {
                        // Ids are read from the current state inside update, so items added since
                        // the request began are also skipped.
                        val existing = it.items.map { i -> i.order.id }.toSet()
                        it.copy(
                            loadingMore = false,
                            items = it.items + merged.items.filter { i -> i.order.id !in existing },
                            total = merged.total,
                            morePages = merged.more,
                            page = state.page + 1
                        )
                    }
                } catch (e: Exception) {
                    _uiState.update { it.copy(loadingMore = false) }
                    _events.tryEmit("网络异常，请稍后重试")
                }
            } finally { loadingMoreJob = false }
        }
    }

    /**
     * loadPage throws only when both roles fail, using the buyer's message. One failed role still
     * yields the other role's orders.
     */
    private suspend fun loadPage(page: Int): Merged = coroutineScope {
        val buyer = async { orderApi.getOrders("buyer", null, page, 20) }
        val provider = async { orderApi.getOrders("provider", null, page, 20) }
        val b = buyer.await(); val p = provider.await()
        val bData = b.data; val pData = p.data
        if (b.code != 0 || bData == null) {
            if (p.code != 0 || pData == null) throw IllegalStateException(b.message)
        }
        val merged = LinkedHashMap<Long, MatterItem>()
        (bData?.list ?: emptyList()).forEach { merged[it.id] = MatterItem(it, true) }
        (pData?.list ?: emptyList()).forEach { if (merged[it.id] == null) merged[it.id] = MatterItem(it, false) }
        // For example, page 2 with buyer total 45 and provider total 30 gives 45 > 40, so more is
        // true.
        val more = (bData?.total ?: 0) > page * 20L || (pData?.total ?: 0) > page * 20L
        val complete = b.code == 0 && bData != null && p.code == 0 && pData != null
        // The total adds both role totals, so an order present in both lists counts twice here but
        // appears once in items.
        Merged(merged.values.toList(), (bData?.total ?: 0) + (pData?.total ?: 0), more, complete)
    }

    private data class Merged(val items: List<MatterItem>, val total: Long, val more: Boolean, val complete: Boolean)
}
