/*
 * Drives a multi-step form for publishing a market listing and sends it to the server. Every
 * change goes through one immutable UiState held in _uiState and is written with update/copy; the
 * form methods only edit that state. submit and submitManualReview build a request through
 * currentRequest and then call MarketApi. Their error codes either set state for a dialog or emit
 * one-shot events. A 2013 failure stores which submit to resume in pendingPublish, and
 * confirmCommitment reads that value back after signing.
 */
package com.rennolix.app.feature.market

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.AcceptanceItem
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.Category
import com.rennolix.app.core.network.ContentRejectedData
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.Listing
import com.rennolix.app.core.network.ListingCreateRequest
import com.rennolix.app.core.network.MarketApi
import com.rennolix.app.core.network.ModerationReason
import com.rennolix.app.core.network.NoCrimeCommitmentRequest
import com.rennolix.app.core.network.RetrofitClient
import com.rennolix.app.core.util.MoneyFormat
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
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * 发布服务：选主类目 → 沿用模板或自拟条款 → 填写价格等信息后提交。
 */
@HiltViewModel
class PublishListingViewModel @Inject constructor(
    private val marketApi: MarketApi,
    private val api: ApiService
) : ViewModel() {

    /**
     * One user-written acceptance clause; a draft whose content is blank is dropped when the
     * request is built.
     */
    data class AcceptanceDraft(val itemType: String = "RESULT", val content: String = "")

    /**
     * Screen state; each method swaps in a whole new copy, so readers never see a half-updated
     * form.
     */
    data class UiState(
        val categories: List<Category> = emptyList(),
        val step: Int = 1,                      // 1=主类目 2=服务项目
        val selected: Category? = null,
        val title: String = "",
        val description: String = "",
        val coverUrl: String? = null,
        val coverUploading: Boolean = false,
        val serviceMode: String = "OFFLINE",    // OFFLINE=线下服务
        val cityCode: String = "",
        val priceYuan: String = "",
        val priceUnit: String = "PER_TIME",
        val freeOnly: Boolean = false,
        val useTemplate: Boolean = true,        // true=沿用模板项目名+条款 false=自拟
        val customItems: List<AcceptanceDraft> = listOf(AcceptanceDraft()),
        val loading: Boolean = false,
        val submitting: Boolean = false,
        val error: String? = null,
        val rejection: ContentRejection? = null,  // 1007 内容拦截
        val showCommitment: Boolean = false,      // 2013：需签署无犯案承诺
        val commitmentText: String = "",
        val commitmentChecked: Boolean = false,
        val committing: Boolean = false,
        val pendingPublish: PendingPublish? = null
    ) {
        /**
         * True only when the user chose the template and the selected category really has one;
         * otherwise the custom drafts are used even if useTemplate is true.
         */
        val preset: Boolean get() = useTemplate && selected?.template != null
    }

    /**
     * Dialog data for a 1007 response: the mapped message plus the reasons decoded from the
     * response body.
     */
    data class ContentRejection(val message: String, val reasons: List<ModerationReason>)

    /**
     * Toast-style messages. With replay 0, a message sent while nothing collects is not kept, and
     * tryEmit never suspends.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Fires once after a successful submit so the screen can close.
     */
    private val _done = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val done: SharedFlow<Unit> = _done.asSharedFlow()

    /** 2003 实名未完成：通知界面打开实名认证。 */
    private val _openRealname = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Unlike the other flows, this one is fed with a suspending emit from onFailure.
     */
    val openRealname: SharedFlow<Unit> = _openRealname.asSharedFlow()

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Both loads run as separate coroutines, so their finishing order is not fixed; freeOnly stays
     * false until the trade status arrives.
     */
    init {
        loadCategories()
        loadTradeStatus()
    }

    /**
     * Reloads only the categories; the trade status is not fetched again.
     */
    fun retry() = loadCategories()

    /** 付费任务未开放或状态拉取失败时，只允许免费发布（freeOnly=true）。 */
    private fun loadTradeStatus() {
        viewModelScope.launch {
            val freeOnly = try {
                val resp = api.getTradeStatus()
                val status = resp.data
                // Paid prices are allowed only for code 0 with non-null data and paidTaskEnabled;
                // any other response gives freeOnly = true.
                !(resp.code == 0 && status != null && status.paidTaskEnabled)
            } catch (e: Exception) {
                // A failed request also restricts publishing to free listings.
                true
            }
            _uiState.update { it.copy(freeOnly = freeOnly) }
        }
    }

    private fun loadCategories() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true) }
            try {
                val resp = marketApi.getCategories()
                if (resp.code == 0) {
                    // Flattening A{B{D}, C} gives A, B, D, C; the stable sortedBy then orders the
                    // list by id, so that order is kept only among equal ids.
                    val cats = (resp.data ?: emptyList()).flatten()
                        .sortedBy { it.id }
                    _uiState.update { it.copy(categories = cats, loading = false, error = null) }
                } else {
                    _uiState.update {
                        it.copy(loading = false, error = ErrorMessages.messageFor(resp.code, resp.message))
                    }
                }
            } catch (e: Exception) {
                // Any thrown exception shows the generic network message in error instead of a
                // server message.
                _uiState.update { it.copy(loading = false, error = "网络异常，请稍后重试") }
            }
        }
    }

    // 把嵌套类目递归铺平成一个列表（父类目在前，子类目随后）
    private fun List<Category>.flatten(): List<Category> =
        flatMap { category ->
            listOf(category) + category.children.flatten()
        }

    /**
     * Moves to step 2 and turns the template back on; title, price and drafts from an earlier
     * category are kept.
     */
    fun selectCategory(category: Category) {
        _uiState.update {
            it.copy(step = 2, selected = category, useTemplate = true)
        }
    }

    fun selectTemplate(useTemplate: Boolean) = _uiState.update { it.copy(useTemplate = useTemplate) }

    /**
     * Keeps the selected category and all form fields.
     */
    fun backToStep1() = _uiState.update { it.copy(step = 1) }

    // ── 表单编辑 ──
    fun onTitleChange(v: String) = _uiState.update { it.copy(title = v.take(128), error = null) }
    fun onDescriptionChange(v: String) = _uiState.update { it.copy(description = v) }
    fun onServiceModeChange(v: String) = _uiState.update { it.copy(serviceMode = v) }
    fun onCityCodeChange(v: String) = _uiState.update { it.copy(cityCode = v) }

    /**
     * Clears error, which also holds a category-load failure message.
     */
    fun onPriceChange(v: String) = _uiState.update { it.copy(priceYuan = v, error = null) }
    fun onPriceUnitChange(v: String) = _uiState.update { it.copy(priceUnit = v) }

    /** 上传封面；上传或提交进行中时忽略。 */
    fun selectCover(resolver: ContentResolver, uri: Uri) {
        val s = _uiState.value
        // Returns at once while an upload or submit is running, so only one upload runs at a time.
        if (s.coverUploading || s.submitting) return
        // The flag is set before launching, so a second tap in the same frame already sees it.
        _uiState.update { it.copy(coverUploading = true) }
        viewModelScope.launch {
            try {
                // The returned key is stored as coverUrl and later sent unchanged in the request.
                val key = stageListingCover(marketApi, resolver, uri)
                _uiState.update { it.copy(coverUrl = key) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the screen does not show an error
                // toast.
                throw e
            } catch (e: IllegalArgumentException) {
                // A readable message from the stager is shown as it is, with a fallback when it is
                // null.
                _events.tryEmit(e.message ?: "无法读取封面图片")
            } catch (e: Exception) {
                _events.tryEmit("网络异常，请稍后重试")
            } finally {
                // Runs on every path, cancellation included, so the upload flag cannot stay stuck
                // on.
                _uiState.update { it.copy(coverUploading = false) }
            }
        }
    }

    fun clearCover() = _uiState.update {
        // Ignored while busy, so the cover cannot be cleared during an upload or submit.
        if (it.coverUploading || it.submitting) it else it.copy(coverUrl = null)
    }

    // ── 自拟条款 ──
    fun addItem() = _uiState.update { it.copy(customItems = it.customItems + AcceptanceDraft()) }

    /**
     * An index out of range leaves the list unchanged; removing the last draft leaves one blank
     * draft, so the list is never empty.
     */
    fun removeItem(index: Int) = _uiState.update { s ->
        val next = s.customItems.filterIndexed { i, _ -> i != index }
        s.copy(customItems = next.ifEmpty { listOf(AcceptanceDraft()) })
    }

    /**
     * Only the draft at index changes; an index out of range changes nothing.
     */
    fun onItemTypeChange(index: Int, itemType: String) = _uiState.update { s ->
        s.copy(customItems = s.customItems.mapIndexed { i, d ->
            if (i == index) d.copy(itemType = itemType) else d
        })
    }

    fun onItemContentChange(index: Int, content: String) = _uiState.update { s ->
        s.copy(customItems = s.customItems.mapIndexed { i, d ->
            if (i == index) d.copy(content = content) else d
        })
    }

    /** 回到表单修改：只关闭拦截弹窗，草稿原样保留。 */
    fun editAfterRejection() = _uiState.update { it.copy(rejection = null) }

    /** 丢弃被拦截的草稿：重置表单，只保留类目列表与 freeOnly。 */
    fun discardRejectedDraft() {
        val s = _uiState.value
        // Starts a fresh state at step 1 with no category and no rejection; only the loaded
        // categories and freeOnly carry over.
        _uiState.value = UiState(
            categories = s.categories,
            freeOnly = s.freeOnly
        )
    }

    fun submit() {
        // Shows a toast for an invalid form; a submit or cover upload in progress also returns
        // null here, with no message.
        val request = currentRequest(announceInvalid = true) ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true) }
            try {
                val resp = marketApi.createListing(request)
                if (resp.code == 0) {
                    _uiState.update { it.copy(rejection = null) }
                    val status = resp.data
                        ?.let { runCatching { RetrofitClient.json.decodeFromJsonElement<Listing>(it).status }.getOrNull() }
                    _events.tryEmit(
                        when (status) {
                            "ON_SALE" -> "发布成功，已上架"
                            "PENDING_AUDIT" -> "已提交，待审核"
                            else -> "已提交，请查看任务状态"
                        }
                    )
                    _done.tryEmit(Unit)
                } else if (resp.code == 1007) {
                    // 内容拦截：不弹 toast，弹窗展示拦截原因
                    val reasons = decodeReasons(resp.data)
                    _uiState.update {
                        it.copy(rejection = ContentRejection(ErrorMessages.messageFor(1007, resp.message), reasons))
                    }
                } else {
                    // CREATE lets a signed commitment resume this same submit.
                    onFailure(resp.code, resp.message, PendingPublish.CREATE)
                }
            } catch (e: Exception) {
                _events.tryEmit("网络异常，请稍后重试")
            } finally {
                // The flag is cleared even after a 1007 dialog or an exception.
                _uiState.update { it.copy(submitting = false) }
            }
        }
    }

    /** 提交失败的公共处理；2013 时拉取承诺文本并弹出签署弹窗，签署后继续 pending 对应的提交。 */
    private suspend fun onFailure(code: Int, message: String?, pending: PendingPublish) {
        // Any failure here hides a content-rejection dialog left over from an earlier attempt.
        _uiState.update { it.copy(rejection = null) }
        when (code) {
            1008 -> _events.tryEmit("内容审核暂不可用，请稍后重试")
            2003 -> _openRealname.emit(Unit)
            2013 -> {
                // A failed getMe and a blank text are treated the same: a network toast and no
                // dialog.
                val text = runCatching { api.getMe() }.getOrNull()
                    ?.data?.noCrimeText?.takeIf { it.isNotBlank() }
                if (text == null) {
                    _events.tryEmit("网络异常，请稍后重试")
                    return
                }
                // The checkbox is reset so that each dialog must be ticked again.
                _uiState.update {
                    it.copy(
                        showCommitment = true,
                        commitmentText = text,
                        commitmentChecked = false,
                        pendingPublish = pending
                    )
                }
            }
            else -> _events.tryEmit(ErrorMessages.messageFor(code, message))
        }
    }

    fun onCommitmentCheckedChange(checked: Boolean) =
        _uiState.update { it.copy(commitmentChecked = checked) }

    /**
     * Closing without signing drops the pending action, so nothing is resubmitted.
     */
    fun dismissCommitment() = _uiState.update {
        it.copy(
            showCommitment = false,
            commitmentChecked = false,
            pendingPublish = null
        )
    }

    fun confirmCommitment() {
        // Blocks a second tap while signing is in flight.
        if (_uiState.value.committing) return
        viewModelScope.launch {
            _uiState.update { it.copy(committing = true) }
            try {
                // The version is fetched again here instead of being kept from onFailure, so the
                // server's current version is sent.
                val version = runCatching { api.getMe() }.getOrNull()
                    ?.data?.noCrimeTextVersion?.takeIf { it.isNotBlank() }
                if (version == null) {
                    _events.tryEmit("网络异常，请稍后重试")
                    // return@launch still runs the finally block, so committing is cleared.
                    return@launch
                }
                val r = api.commitNoCrime(NoCrimeCommitmentRequest(version))
                if (r.code != 0) {
                    _events.tryEmit(ErrorMessages.messageFor(r.code, r.message))
                    return@launch
                }
                // 签署成功后关闭弹窗，并继续之前被 2013 挡下的提交
                val action = _uiState.value.pendingPublish
                _uiState.update {
                    it.copy(
                        showCommitment = false,
                        commitmentChecked = false,
                        pendingPublish = null
                    )
                }
                // The resubmit rebuilds its request from the current state, so edits made while
                // the dialog was open are included.
                when (action) {
                    PendingPublish.MANUAL -> submitManualReview()
                    PendingPublish.CREATE -> submit()
                    null -> Unit
                }
            } catch (e: Exception) {
                _events.tryEmit("网络异常，请稍后重试")
            } finally {
                _uiState.update { it.copy(committing = false) }
            }
        }
    }

    fun submitManualReview() {
        // The explicit check also skips the call while a submit is in flight.
        if (_uiState.value.submitting) return
        // Validation here is silent: an invalid form just does nothing.
        val request = currentRequest(announceInvalid = false) ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true) }
            try {
                val resp = marketApi.submitListingManualReview(request)
                if (resp.code == 0) {
                    _uiState.update { it.copy(rejection = null) }
                    _events.tryEmit("已提交人工审核")
                    _done.tryEmit(Unit)
                } else if (resp.code == 1007) {
                    // Unlike submit, a 1007 here shows only a toast and opens no rejection dialog.
                    _uiState.update { it.copy(rejection = null) }
                    _events.tryEmit(ErrorMessages.messageFor(resp.code, resp.message))
                } else {
                    // MANUAL makes a signed commitment resume the manual-review path instead of
                    // create.
                    onFailure(resp.code, resp.message, PendingPublish.MANUAL)
                }
            } catch (e: Exception) {
                _events.tryEmit("网络异常，请稍后重试")
            } finally {
                _uiState.update { it.copy(submitting = false) }
            }
        }
    }

    private fun currentRequest(announceInvalid: Boolean): ListingCreateRequest? {
        val s = _uiState.value
        // Returns null with no message while busy, even when announceInvalid is true.
        if (s.coverUploading || s.submitting) return null
        val cat = s.selected ?: return null
        // Free mode always sends 0 cents and ignores the typed price; otherwise yuanToCents may
        // give null for an unreadable price.
        val cents = if (s.freeOnly) 0L else MoneyFormat.yuanToCents(s.priceYuan)

        if (announceInvalid) {
            // Checks title first, then price, and reports only the first problem.
            when {
                s.title.isBlank() -> {
                    _events.tryEmit("请填写服务标题")
                    return null
                }
                !s.freeOnly && (cents == null || cents <= 0) -> {
                    _events.tryEmit("请输入正确的单价（元）")
                    return null
                }
            }
        }
        // Repeats the checks for the silent path. With freeOnly true and title "x", cents is 0 and
        // passes; with freeOnly false, 0 cents is rejected.
        if (s.title.isBlank() || cents == null || (!s.freeOnly && cents <= 0)) return null

        // 沿用模板时使用模板条款与 templateId；否则使用非空的自拟条款（templateId 为 null）
        val items: List<AcceptanceItem>
        val templateId: Long?
        if (s.preset) {
            // A template with no acceptance items yields an empty list and is rejected below.
            items = cat.template?.acceptanceItems ?: emptyList()
            templateId = cat.template?.templateId
        } else {
            // Blank drafts are dropped and the rest renumbered from 1: drafts "a", " ", " b "
            // become items 1 "a" and 2 "b".
            items = s.customItems
                .filter { it.content.isNotBlank() }
                .mapIndexed { i, d -> AcceptanceItem(i + 1, d.itemType, d.content.trim()) }
            templateId = null
        }
        // This message is shown only on the announcing path.
        if (items.isEmpty()) {
            if (announceInvalid) _events.tryEmit("请至少填写一条验收条款")
            return null
        }

        // Description and city code become null when empty after trimming; the cover key may be
        // null when no cover was uploaded.
        return ListingCreateRequest(
            cat.id,
            templateId,
            s.title.trim(),
            s.description.trim().takeIf { it.isNotEmpty() },
            s.serviceMode,
            s.cityCode.trim().takeIf { it.isNotEmpty() },
            cents,
            s.priceUnit,
            items,
            s.coverUrl
        )
    }

    /**
     * Never throws: a null or malformed body gives an empty list.
     */
    private fun decodeReasons(data: JsonElement?): List<ModerationReason> {
        data ?: return emptyList()
        return runCatching {
            RetrofitClient.json.decodeFromJsonElement(ContentRejectedData.serializer(), data).reasons
        }.getOrDefault(emptyList())
    }
}
