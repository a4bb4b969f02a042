/*
 * Drives an order detail screen. It loads an order, its status logs and the current user, plus the
 * dispute record when the order is or was disputed, and folds them into one immutable UiState
 * exposed as a StateFlow. User actions such as paying, reviewing delivery, cancelling, rating,
 * taking the order and submitting evidence go through runAction or suspend functions. Each
 * successful change calls load() again, so the screen shows the server's state instead of a local
 * guess. One-off messages go out on events and the real-name prompt on openRealname; these flows
 * have no replay, so anything emitted while no collector is active is lost.
 */
package com.rennolix.app.feature.order

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.AcceptConfirmRequest
import com.rennolix.app.core.network.AcceptanceConfirmItem
import com.rennolix.app.core.network.AcceptanceRequest
import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.DeliverRequest
import com.rennolix.app.core.network.DisputeCreateRequest
import com.rennolix.app.core.network.DisputePhotosRequest
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.MockPayCallbackRequest
import com.rennolix.app.core.network.NoCrimeCommitmentRequest
import com.rennolix.app.core.network.Order
import com.rennolix.app.core.network.OrderApi
import com.rennolix.app.core.network.OrderDispute
import com.rennolix.app.core.network.OrderStatusLog
import com.rennolix.app.core.network.PayOrderRequest
import com.rennolix.app.core.network.ReviewRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

/**
 * The order id comes from the "id" entry in SavedStateHandle, and Hilt injects the two API
 * services.
 */
@HiltViewModel
class OrderDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val orderApi: OrderApi,
    private val apiService: ApiService
) : ViewModel() {

    /** 当前角色：买家或接单方（影响可操作的按钮） */
    enum class Role { BUYER, PROVIDER }

    /**
     * Every change goes through _uiState.update with copy, so any field left out of a copy keeps
     * its previous value.
     */
    data class UiState(
        val order: Order? = null,
        /** 争议详情（status=DISPUTED 或日志含 DISPUTED 转入时才拉）；null=未拉/接口失败 */
        val dispute: OrderDispute? = null,
        /**
         * 争议接口拉取失败（异常或非 0）。与「尚未加载」区分。
         */
        val disputeUnavailable: Boolean = false,
        /** 证据照片预览：查看器内的 https 链接；null=未打开 */
        val photoPreview: String?      = null,
        /** 是否展示「去支付」入口（后端已开放支付且存在待支付支付单） */
        val canPay: Boolean            = false,
        val logs: List<OrderStatusLog> = emptyList(),
        val role: Role         = Role.BUYER,
        val checked: Set<Int>          = emptySet(),
        val loading: Boolean           = false,
        val actionLoading: Boolean     = false,
        val error: String?             = null,
        // 承诺书确认流程（接单失败 2013 触发）
        val showCommitment: Boolean    = false,
        val commitmentText: String     = "",
        val commitmentChecked: Boolean = false,
        val committing: Boolean        = false
    ) {
        /**
         * Only the provider may confirm terms, and only while the order is ESCROWED or
         * PENDING_ACCEPT; a null order gives false because both status comparisons fail.
         */
        val canConfirmTerms: Boolean
            get() = role == Role.PROVIDER && (order?.status == "ESCROWED" || order?.status == "PENDING_ACCEPT")

        val canAccept: Boolean
            get() {
                val items = order?.acceptanceItems.orEmpty()
                // The early return matters because containsAll on an empty list is always true,
                // which would otherwise allow accepting an order with no terms.
                if (!canConfirmTerms || items.isEmpty()) return false
                // Every item's seq must be ticked, and extra seqs do no harm. For example, items
                // 1, 2, 3 with checked {1, 3} give false, while {1, 2, 3} gives true.
                return checked.containsAll(items.map { it.seq })
            }
    }

    /**
     * A missing or non-numeric id becomes 0, and that 0 is sent to every order request as is.
     */
    private val orderId: Long =
        savedStateHandle.get<String>("id")?.toLongOrNull() ?: 0L

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * With extraBufferCapacity 1, tryEmit from plain code succeeds for one pending message while a
     * collector is busy; a second one before it drains returns false and is dropped.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /** 身份未认证（接单 2003）：通知 Screen 跳转实名 */
    private val _openRealname = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val openRealname: SharedFlow<Unit> = _openRealname.asSharedFlow()

    /**
     * Loading starts when the ViewModel is created, so the screen need not trigger the first
     * fetch.
     */
    init { load() }

    /**
     * Each call launches a new coroutine and earlier ones are not cancelled, so with overlapping
     * calls the last one to finish sets the state.
     */
    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            try {
                // 当前用户（用于判定买家/接单方角色）与订单请求并行拉取
                val meDeferred = async {
                    try {
                        // A failed user lookup becomes null instead of failing the whole load;
                        // role then keeps its previous value. Cancellation is rethrown so leaving
                        // the screen still stops the work.
                        apiService.getMe()
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        null
                    }
                }

                val resp = orderApi.getOrder(orderId)
                val order = resp.data
                // A non-zero code or a missing order ends the load with a mapped error message,
                // and the other fields keep their previous values.
                if (resp.code != 0 || order == null) {
                    _uiState.update {
                        it.copy(
                            loading = false,
                            error = ErrorMessages.messageFor(resp.code, resp.message)
                        )
                    }
                    return@launch
                }

                // Logs are fetched after the order, not alongside it. A thrown exception here
                // reaches the outer catch and shows the network error even though the order itself
                // loaded.
                val logsResp = orderApi.getStatusLogs(orderId)
                // Awaiting here lets getMe overlap the order requests. The && chain below runs
                // left to right, so the trade-status request inside paymentEnabled is sent only
                // when the order is PENDING_PAY, has a non-blank payment number and
                // supportsMockPayment returns true.
                val meResp = meDeferred.await()

                // 仅待支付、存在支付单号且支付能力开放时展示「去支付」
                val canPay = order.status == "PENDING_PAY"
                    && !order.pendingPaymentNo.isNullOrBlank()
                    && supportsMockPayment()
                    && paymentEnabled()

                // A non-zero log response gives an empty list, which also hides a past dispute
                // from needsDispute unless the order is DISPUTED right now.
                val logs = if (logsResp.code == 0) (logsResp.data ?: emptyList()) else emptyList()

                // 仅处于/曾处于 DISPUTED 才拉争议详情
                val needsDispute = order.status == "DISPUTED" || logs.any { it.toStatus == "DISPUTED" }
                val disputeResp =
                    if (needsDispute) {
                        try {
                            // Dispute errors become null here instead of reaching the outer catch,
                            // so the order still shows and disputeUnavailable marks the gap.
                            orderApi.getDispute(orderId)
                        } catch (e: CancellationException) {
                            throw e
                        } catch (_: Exception) {
                            null
                        }
                    } else {
                        null
                    }

                // disputeUnavailable：需要争议详情但接口异常或返回非 0
                val dispute = disputeResp?.takeIf { it.code == 0 }?.data
                // Example: an ESCROWED order with a log entry into DISPUTED and a dispute response
                // with code 5 gives dispute null and disputeUnavailable true. With no DISPUTED
                // status or history, no request is made and both stay null and false.
                val disputeUnavailable = needsDispute && (disputeResp == null || disputeResp.code != 0)

                val me = meResp?.takeIf { it.code == 0 }?.data
                // A user id equal to buyerUserId means BUYER and any other id means PROVIDER. When
                // the lookup failed, the old role stays, which is BUYER on the first load.
                val role =
                    if (me == null) _uiState.value.role
                    else if (me.id == order.buyerUserId) Role.BUYER else Role.PROVIDER

                // 从后端已确认的条款初始化勾选
                val confirmedSeqs = order.acceptanceItems
                    ?.filter { it.confirmedByProvider == true }
                    ?.map { it.seq }
                    ?.toSet()
                    ?: emptySet()

                // checked is replaced by the server-confirmed seqs on every load, so any local
                // ticks are dropped after a reload, including the one after a successful action.
                _uiState.update {
                    it.copy(
                        order = order,
                        dispute = dispute,
                        disputeUnavailable = disputeUnavailable,
                        canPay = canPay,
                        logs = logs,
                        role = role,
                        checked = confirmedSeqs,
                        loading = false
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the generic catch so a cleared ViewModel does
                // not post a network error.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(loading = false, error = "网络异常，请稍后重试")
                }
            }
        }
    }

    /** 接单方：勾选/取消勾选某条验收标准（全部勾选才允许“完成接单”） */
    fun toggleCheck(seq: Int) {
        // Taps are ignored unless canConfirmTerms holds, so a buyer or an order in another status
        // cannot change checked.
        _uiState.update { s ->
            if (!s.canConfirmTerms) return@update s
            // Toggles membership: seq 2 with {1, 2} gives {1}, and seq 2 with {1} gives {1, 2}.
            val next = if (seq in s.checked) s.checked - seq else s.checked + seq
            s.copy(checked = next)
        }
    }

    /** 执行带 loading 的操作；成功时提示 successMsg（若有）并刷新订单 */
    private fun runAction(
        successMsg: String?,
        onFailure: (suspend (code: Int, message: String?) -> Unit)? = null,
        block: suspend () -> ApiResponse<Unit>
    ) {
        // A new action while one is still running is dropped without any message.
        if (_uiState.value.actionLoading) return
        viewModelScope.launch {
            _uiState.update { it.copy(actionLoading = true) }
            try {
                // The block returns the server response. Code 0 emits the optional success message
                // and reloads, and any other code goes to onFailure or the mapped message. The
                // finally clears actionLoading even when block throws.
                val resp = block()
                if (resp.code == 0) {
                    if (successMsg != null) _events.tryEmit(successMsg)
                    // load() starts its own coroutine, so actionLoading is cleared before the
                    // refresh finishes.
                    load()
                } else {
                    // 业务失败走 onFailure；未传则统一友好提示
                    if (onFailure != null) {
                        onFailure(resp.code, resp.message)
                    } else {
                        _events.tryEmit(ErrorMessages.messageFor(resp.code, resp.message))
                    }
                }
            } catch (_: Exception) {
                // Exceptions from block and from onFailure both end in this same generic message.
                _events.tryEmit("网络异常，请稍后重试")
            } finally {
                _uiState.update { it.copy(actionLoading = false) }
            }
        }
    }

    /**
     * 支付待支付支付单。
     *
     * 两步：1) payOrder 提交支付（幂等键失败重试时复用）；
     *       2) mockPayCallback 回报支付单号。回调异常时提示稍后刷新订单。
     */
    fun pay() {
        // Precondition failures return made-up responses so they take runAction's failure path:
        // 1013 is mapped by ErrorMessages. For -1, a message is emitted first and runAction then
        // emits the mapped text as well. The idempotency key is made once and kept until payOrder
        // returns 0, so a retry after a failed or thrown payOrder reuses it.
        runAction(
            successMsg = null,
            block = {
                if (!_uiState.value.canPay) return@runAction ApiResponse(1013, "支付暂未开放")
                val paymentNo = _uiState.value.order?.pendingPaymentNo
                if (paymentNo.isNullOrBlank()) {
                    _events.tryEmit("没有待支付的支付单，请刷新订单后重试")
                    return@runAction ApiResponse(-1, "no pending payment")
                }

                val payKey = pendingPayKey ?: UUID.randomUUID().toString().also { pendingPayKey = it }
                val payResp = orderApi.payOrder(payKey, PayOrderRequest(paymentNo, "WECHAT"))
                if (payResp.code != 0) return@runAction payResp
                pendingPayKey = null

                val cbResp = try {
                    // The callback result never changes the outcome: payResp with code 0 is
                    // returned either way, so load() runs. Only a callback code of 0 adds the
                    // success message.
                    orderApi.mockPayCallback(MockPayCallbackRequest(paymentNo))
                } catch (_: Exception) {
                    _events.tryEmit("支付指令已受理，回调未完成，请稍后刷新订单")
                    return@runAction payResp
                }
                if (cbResp.code == 0) _events.tryEmit("支付成功，资金已托管")
                payResp
            }
        )
    }

    /** 查询交易状态判断支付是否已开放；请求失败视为未开放 */
    private suspend fun paymentEnabled(): Boolean =
        try {
            // A non-zero code, a missing data field or any exception counts as payment disabled;
            // cancellation is rethrown.
            val resp = apiService.getTradeStatus()
            resp.code == 0 && resp.data?.paymentEnabled == true
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            false
        }

    /** 买家验收（pass=true 通过 / false+原因 驳回）。成功后刷新订单。 */
    fun submitAcceptance(pass: Boolean, rejectReason: String?) {
        // The reason is trimmed and required only for a rejection; a pass sends a null reason even
        // if text was typed.
        val reason = rejectReason?.trim().orEmpty()
        if (!pass && reason.isEmpty()) {
            _events.tryEmit("请填写驳回原因")
            return
        }
        // 零金额订单使用不同的成功提示
        val isZeroAmount = _uiState.value.order?.amountCents == 0L
        // The message depends on pass and on amountCents being exactly 0. A null order counts as
        // non-zero and gets the payout or refund wording.
        runAction(
            successMsg = when {
                pass && isZeroAmount -> "验收通过，订单已完成"
                pass -> "验收通过，进入放款流程"
                isZeroAmount -> "已驳回验收，可结束订单或发起争议"
                else -> "已驳回，进入退款流程"
            },
            block = {
                orderApi.submitAcceptance(
                    orderId,
                    AcceptanceRequest(
                        result = if (pass) "PASS" else "REJECT",
                        rejectReason = if (pass) null else reason
                    )
                )
            }
        )
    }

    /** 买家取消订单。成功后刷新订单。 */
    fun cancelOrder() {
        val isZeroAmount = _uiState.value.order?.amountCents == 0L
        // Uses the same zero-amount rule as submitAcceptance to pick the message.
        runAction(
            successMsg = if (isZeroAmount) "订单已结束" else "订单已取消，托管资金将原路退回",
            block = { orderApi.cancelOrder(orderId) }
        )
    }

    /** 买家评价（1-5 星；内容为空则不提交内容）。 */
    fun evaluate(rating: Int, tags: List<String>, content: String, anonymous: Boolean) {
        // A rating outside 1 to 5, such as 0 when nothing was picked, stops here before any
        // request. Content that is blank after trimming is sent as null.
        if (rating !in 1..5) {
            _events.tryEmit("请先评分")
            return
        }
        runAction(
            successMsg = "评价成功",
            block = {
                orderApi.evaluate(
                    orderId,
                    ReviewRequest(
                        rating = rating,
                        tags = tags,
                        content = content.trim().takeIf { it.isNotEmpty() },
                        isAnonymous = anonymous
                    )
                )
            }
        )
    }

    /** 接单方：完成接单（仅勾选全部条款后可用）。
     *
     * 失败分级处理：
     * - 2003 身份未认证 → openRealname 事件（Screen 跳转实名）
     * - 2013 → 拉取承诺书正文并弹出确认勾选层
     * - 其它 → Toast
     */
    fun acceptOrder() {
        // State is read once, so the items sent come from this snapshot of the order.
        val s = _uiState.value
        val order = s.order ?: return
        if (!s.canAccept) {
            _events.tryEmit("请逐条勾选确认全部验收条款")
            return
        }
        runAction(
            successMsg = "接单成功，请按条款开始服务",
            onFailure = { code, message ->
                when {
                    // 2003：身份未认证 → 通知 Screen 跳转实名
                    code == 2003 -> _openRealname.emit(Unit)
                    // The user lookup supplies the commitment text. A failed lookup or blank text
                    // falls back to the network message. The sheet leads to confirmCommitment,
                    // which calls acceptOrder again.
                    code == 2013 -> {
                        // 拉当前用户取承诺书正文，弹出确认勾选层
                        val me = runCatching { apiService.getMe() }.getOrNull()
                        val text = me?.data?.noCrimeText?.takeIf { it.isNotBlank() }
                        if (text != null) {
                            _uiState.update {
                                it.copy(
                                    showCommitment = true,
                                    commitmentText = text,
                                    commitmentChecked = false
                                )
                            }
                        } else {
                            _events.tryEmit("网络异常，请稍后重试")
                        }
                    }
                    else -> _events.tryEmit(ErrorMessages.messageFor(code, message))
                }
            },
            block = {
                orderApi.acceptOrder(
                    orderId,
                    AcceptConfirmRequest(
                        acceptanceItems = order.acceptanceItems.orEmpty().map {
                            // Every item of the order is sent as confirmed; canAccept has already
                            // checked that all of them are ticked.
                            AcceptanceConfirmItem(seq = it.seq, confirmed = true)
                        }
                    )
                )
            }
        )
    }

    /** 承诺书勾选变更 */
    fun onCommitmentCheckedChange(checked: Boolean) {
        _uiState.update { it.copy(commitmentChecked = checked) }
    }

    /** 取消承诺书确认层 */
    fun dismissCommitment() {
        // Dismissing also clears the tick, so reopening the sheet starts unchecked.
        _uiState.update { it.copy(showCommitment = false, commitmentChecked = false) }
    }

    /**
     * 确认承诺书并继续接单。
     * 流程：拉当前用户取 noCrimeTextVersion → 提交承诺 →
     * 成功关闭弹层并调用 acceptOrder() 继续完成接单。
     */
    fun confirmCommitment() {
        // committing blocks a second confirmation while one is running; the finally below always
        // resets it.
        if (_uiState.value.committing) return
        viewModelScope.launch {
            _uiState.update { it.copy(committing = true) }
            try {
                val me = runCatching { apiService.getMe() }.getOrNull()
                // The version is read from a fresh user lookup. If it is missing, no commitment is
                // sent, and the return still runs the finally.
                val version = me?.data?.noCrimeTextVersion?.takeIf { it.isNotBlank() }
                if (version == null) {
                    _events.tryEmit("网络异常，请稍后重试")
                    return@launch
                }
                val resp = apiService.commitNoCrime(NoCrimeCommitmentRequest(version))
                if (resp.code == 0) {
                    _uiState.update { it.copy(showCommitment = false, commitmentChecked = false) }
                    // acceptOrder reads the latest state and goes through runAction again, so it
                    // is skipped if another action is running. Another 2013 would reopen the
                    // sheet.
                    acceptOrder()
                } else {
                    _events.tryEmit(ErrorMessages.messageFor(resp.code, resp.message))
                }
            } catch (_: Exception) {
                _events.tryEmit("网络异常，请稍后重试")
            } finally {
                _uiState.update { it.copy(committing = false) }
            }
        }
    }

    /** 接单方：开始服务 */
    fun startService() {
        // The trailing lambda is runAction's block, so a failure gets the default mapped message.
        runAction(successMsg = "已开始服务") {
            orderApi.startOrder(orderId)
        }
    }

    /** 上传证据照片，失败抛 EvidenceFormError，成功返回照片 key。 */
    suspend fun uploadEvidencePhoto(photo: MultipartBody.Part?): String {
        // A null photo throws before any request is made.
        val resp = orderApi.uploadEvidencePhoto(orderId, photo ?: throw EvidenceFormError("请先选择照片"))
        if (resp.code != 0 || resp.data == null) {
            // A non-blank server message is used first, then the mapped text. Network exceptions
            // are not caught here and reach the caller as they are.
            throw EvidenceFormError(
                resp.message?.ifBlank { null } ?: ErrorMessages.messageFor(resp.code, resp.message)
            )
        }
        return resp.data.key
    }

    /** 证据弹窗提交（交付/争议/补充）。失败抛 EvidenceFormError；成功 Toast + load()。 */
    suspend fun submitEvidence(
        mode: EvidenceFormMode,
        note: String,
        type: String?,
        keys: List<String>?
    ) {
        // mode picks the endpoint. Null keys become an empty list and the note is trimmed; type is
        // used only for DISPUTE, and SUPPLEMENT ignores the note.
        val resp = when (mode) {
            EvidenceFormMode.DELIVERY ->
                orderApi.deliverOrder(orderId, DeliverRequest(note.trim(), keys.orEmpty()))
            EvidenceFormMode.DISPUTE ->
                orderApi.createDispute(
                    DisputeCreateRequest(
                        orderId = orderId,
                        type = type.orEmpty(),
                        reason = note.trim(),
                        photoKeys = keys.orEmpty()
                    )
                )
            EvidenceFormMode.SUPPLEMENT ->
                orderApi.addDisputePhotos(orderId, DisputePhotosRequest(keys.orEmpty()))
        }
        // Failures are thrown for the caller to show. Unlike runAction, this path has no
        // actionLoading guard and no catch for network errors.
        if (resp.code != 0) {
            throw EvidenceFormError(ErrorMessages.messageFor(resp.code, resp.message))
        }
        _events.tryEmit(
            when (mode) {
                EvidenceFormMode.DELIVERY   -> "已提交交付，等待买家验收"
                EvidenceFormMode.DISPUTE    -> "争议已提交，等待平台仲裁"
                EvidenceFormMode.SUPPLEMENT -> "照片已补充到争议"
            }
        )
        // The reload runs only after a successful submit and its success message.
        load()
    }

    /**
     * 获取证据照片预览链接（仅接受 https）后打开查看器。
     * 失败 Toast；成功置 photoPreview。
     */
    fun viewEvidencePhoto(key: String) {
        viewModelScope.launch {
            try {
                // Only an https URL opens the viewer. A non-zero code, a null URL or any other
                // scheme shows the same retry message.
                val resp = orderApi.getEvidencePhoto(orderId, key)
                val url = resp.data?.url
                if (resp.code == 0 && url != null && url.startsWith("https://")) {
                    _uiState.update { it.copy(photoPreview = url) }
                } else {
                    _events.tryEmit("暂时无法查看照片，请重试")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _events.tryEmit("网络异常，请稍后重试")
            }
        }
    }

    /**
     * Closing only clears photoPreview; no request is made.
     */
    fun closeEvidencePhoto() {
        _uiState.update { it.copy(photoPreview = null) }
    }

    /** payOrder 的幂等键；支付成功后清空，失败重试时复用 */
    private var pendingPayKey: String? = null

    /**
     * 模拟支付开关；关闭时不展示「去支付」入口。
     */
    private fun supportsMockPayment(): Boolean = false
}
