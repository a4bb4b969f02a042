/*
 * Shows one market listing and lets the viewer act on it: buyers can place an order, and the
 * listing's owner can replace or clear its cover image. Each action updates the single UiState
 * flow, which the screen renders. One-off messages go out on events, and a new order's id goes out
 * on orderCreated. Flags set before each coroutine starts keep a second cover change or order from
 * starting while one is still running.
 */
package com.rennolix.app.feature.market

import android.content.ContentResolver
import android.net.Uri

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.Listing
import com.rennolix.app.core.network.MarketApi
import com.rennolix.app.core.network.OrderApi
import com.rennolix.app.core.network.OrderCreateRequest

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.UUID
import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@HiltViewModel
class ListingDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val marketApi: MarketApi,
    private val orderApi: OrderApi,
    private val api: ApiService,
) : ViewModel() {

    /**
     * The "id" argument is parsed from a string; "42" gives 42, while a missing or non-numeric
     * value such as "abc" gives 0.
     */
    val listingId: Long = savedStateHandle.get<String>("id")?.toLongOrNull() ?: 0L

    data class UiState(
        val listing: Listing? = null,
        val loading: Boolean = false,
        val submitting: Boolean = false,
        val error: String? = null,
        val viewerId: Long? = null,
        val coverSaving: Boolean = false,
        val paidTaskEnabled: Boolean = false,
    ) {
        /**
         * False while the viewer is unknown, so an unknown viewer is treated as a buyer and never
         * gets owner-only actions.
         */
        val isOwner: Boolean get() = viewerId != null && viewerId == listing?.providerUserId
        /**
         * Depends on isOwner, so a failed viewer lookup still allows ordering once the listing is
         * loaded.
         */
        val canOrder: Boolean get() = listing != null && !isOwner
    }

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends: with no collector the message is lost, and when the one spare slot
     * is full, further messages are dropped.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events = _events.asSharedFlow()

    private val _orderCreated = MutableSharedFlow<Long>(extraBufferCapacity = 1)
    val orderCreated = _orderCreated.asSharedFlow()
    private var pendingOrderKey: String? = null

    /**
     * Both loads start at once and update separate fields, so they can finish in either order.
     */
    init {
        load()
        loadTradeStatus()
    }

    /**
     * Any failure leaves paidTaskEnabled at its default of false.
     */
    private fun loadTradeStatus() {
        viewModelScope.launch {
            try {
                val r = api.getTradeStatus()
                if (r.code == 0 && r.data != null) {
                    _uiState.update { it.copy(paidTaskEnabled = r.data.paidTaskEnabled) }
                }
            } catch (_: Exception) { }
        }
    }

    fun load() {
        viewModelScope.launch {
            // Clears any earlier error so a retry starts from a clean state.
            _uiState.update { it.copy(loading = true, error = null) }
            try {
                val r = marketApi.getListing(listingId)
                if (r.code != 0 || r.data == null) {
                    _uiState.update { it.copy(loading = false, error = ErrorMessages.messageFor(r.code, r.message)) }
                    return@launch
                }
                // The viewer is only looked up once; a failed lookup leaves it unknown.
                if (_uiState.value.viewerId == null) {
                    val currentViewerId = try {
                        val me = api.getMe()
                        // A non-zero code or an id of zero or below counts as unknown.
                        me.data?.id?.takeIf { me.code == 0 && it > 0 }
                    } catch (cause: CancellationException) {
                        throw cause
                    } catch (_: Exception) {
                        null
                    }
                    if (currentViewerId != null) {
                        _uiState.update { it.copy(viewerId = currentViewerId) }
                    }
                }
                _uiState.update { it.copy(loading = false, listing = r.data) }
            } catch (_: Exception) {
                _uiState.update { it.copy(loading = false, error = "网络异常，请稍后重试") }
            }
        }
    }

    fun replaceCover(resolver: ContentResolver, uri: Uri) {
        changeCover { marketApi.replaceListingCover(listingId, resolver.listingCoverPart(uri)) }
    }

    fun clearCover() {
        changeCover { marketApi.clearListingCover(listingId) }
    }

    private fun changeCover(request: suspend () -> ApiResponse<Listing>) {
        // The flag is set before launching, so a repeated tap is rejected at once and not after
        // the request begins.
        if (!_uiState.value.isOwner || _uiState.value.coverSaving) return
        _uiState.update { it.copy(coverSaving = true) }
        viewModelScope.launch {
            try {
                val response = request()
                if (response.code == 0 && response.data != null) {
                    _uiState.update { it.copy(listing = response.data) }
                } else {
                    // coverMessage may return null, and then no message is sent.
                    ErrorMessages.coverMessage(response.code, response.message)?.let(_events::tryEmit)
                }
            } catch (cause: CancellationException) {
                throw cause
            } catch (cause: IllegalArgumentException) {
                // The exception's own message is shown as it is, with a fixed text only when it
                // has none.
                _events.tryEmit(cause.message ?: "无法读取封面图片")
            } catch (_: Exception) {
                _events.tryEmit("网络异常，请稍后重试")
            } finally {
                // Runs on success, failure and cancellation, so the cover actions are never left
                // locked.
                _uiState.update { it.copy(coverSaving = false) }
            }
        }
    }

    fun createOrder(insure: Boolean) {
        // Like changeCover, submitting is raised synchronously to block double submits.
        if (!_uiState.value.canOrder || _uiState.value.submitting) return
        _uiState.update { it.copy(submitting = true) }
        viewModelScope.launch {
        try {
        // The key is reused for retries until an order is created.
        val key = pendingOrderKey ?: UUID.randomUUID().toString().also { pendingOrderKey = it }
        val r = orderApi.createOrder(key, OrderCreateRequest(listingId, insure = insure))
        val order = r.data?.order
        if (r.code == 0 && order != null) {
            pendingOrderKey = null
            _orderCreated.tryEmit(order.id)
        } else {
            _events.tryEmit(ErrorMessages.listingOrderMessage(r.code, r.message))
        }
        } catch (_: Exception) {
            _events.tryEmit("网络异常，请稍后重试")
        } finally {
            _uiState.update { it.copy(submitting = false) }
        }
        }
    }
}
