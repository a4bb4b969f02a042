/*
 * Shows one order from OrderDetailViewModel.uiState and turns taps into view-model calls.
 * OrderDetailScreen chooses between a full-screen loading or error block, the commitment card and
 * the scrollable body. The body reports which dialog to open through callbacks, and the screen
 * keeps those open flags in saveable state. Evidence photos go from the system picker into
 * EvidenceFormDialog, where evidencePhotoPart reads and type-checks each one; each is then
 * uploaded through the model for a key, and the keys are submitted with the form. Snackbar text
 * and the real-name prompt arrive as flows from the model.
 */
package com.rennolix.app.feature.order

import android.content.ContentResolver
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.rennolix.app.core.designsystem.Ink
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.ItemTypesBadge
import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.RennolixSecondaryButton
import com.rennolix.app.core.designsystem.SectionTitle
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StatusBadge
import com.rennolix.app.core.designsystem.rennolixCard
import com.rennolix.app.core.network.Order
import com.rennolix.app.core.util.OrderStatuses
import com.rennolix.app.core.util.TimeText
import com.rennolix.app.feature.compliance.NoCrimeCommitmentCard
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 订单详情：状态与金额、交易快照、验收条款、交付与争议证据、状态日志，
 * 以及按角色与状态给出的操作（接单、开始服务、交付、支付、验收、取消、评价、争议）和联系对方。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrderDetailScreen(
    onBack: () -> Unit,
    onRealName: () -> Unit,
    onDirectMessage: (orderId: Long) -> Unit,
    onAudioCall: (orderId: Long, title: String) -> Unit,
    onVideoCall: (orderId: Long, title: String) -> Unit,
    model: OrderDetailViewModel = hiltViewModel(),
) {
    // Every branch and dialog below reads this one snapshot of the model's uiState.
    val state by model.uiState.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Collected once for the screen's life; showSnackbar suspends, so messages queue in order.
    LaunchedEffect(Unit) { model.events.collect { snackbar.showSnackbar(it) } }
    // Each emission of openRealname calls onRealName; the emitted value itself is not used.
    LaunchedEffect(Unit) { model.openRealname.collect { onRealName() } }

    // The dialog flags are saveable, so an open dialog comes back after recreation; a null
    // evidenceMode means the evidence form is closed, and any other value picks the form's mode.
    var evidenceMode by rememberSaveable { mutableStateOf<EvidenceFormMode?>(null) }
    var rejecting by rememberSaveable { mutableStateOf(false) }
    var reviewing by rememberSaveable { mutableStateOf(false) }
    var confirmingCancel by rememberSaveable { mutableStateOf(false) }

    // Copied into a local val so the else branch can use it as non-null after the null cases
    // above; the delegated state property cannot be smart-cast.
    val order = state.order
    Scaffold(
        topBar = {
            TopAppBar(
                title = { RennolixTopBarTitle("订单详情") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回")
                    }
                },
                actions = {
                    TextButton(onClick = OrderDetailReload(model), enabled = !state.loading) { Text("刷新") }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // The order of the cases matters: once an order is loaded, showCommitment takes the
            // whole screen before the body is considered.
            when {
                // A reload keeps the order already shown; only the first load takes the screen.
                order == null && state.loading -> StateBlock(isLoading = true)
                // With no order and no load running, the model's error text is shown, or a fixed
                // not-found message when error is null.
                order == null -> StateBlock(
                    message = state.error ?: "订单不存在或已删除",
                    columnScope = { TextButton(onClick = OrderDetailReload(model)) { Text("重试") } },
                )
                // 2013：先签署无犯罪承诺，签署后继续接单。
                state.showCommitment -> Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.l),
                    verticalArrangement = Arrangement.spacedBy(Spacing.s),
                ) {
                    NoCrimeCommitmentCard(
                        commitmentText = state.commitmentText,
                        checked = state.commitmentChecked,
                        onCheckedChange = OrderDetailCommitmentCheckedChange(model),
                        submitting = state.committing,
                        onConfirm = OrderDetailConfirmCommitment(model),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Dismissal is disabled while the commitment is being submitted.
                    TextButton(
                        onClick = model::dismissCommitment,
                        enabled = !state.committing,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                    ) { Text("暂不签署") }
                }
                else -> OrderDetailBody(
                    order = order,
                    state = state,
                    model = model,
                    onDirectMessage = { onDirectMessage(order.id) },
                    onAudioCall = { onAudioCall(order.id, order.title) },
                    onVideoCall = { onVideoCall(order.id, order.title) },
                    onOpenEvidence = { evidenceMode = it },
                    onReject = { rejecting = true },
                    onReview = { reviewing = true },
                    onCancel = { confirmingCancel = true },
                )
            }
        }
    }

    // The dialogs sit outside the Scaffold, so they overlay whichever branch is showing; each
    // dialog's close path resets its own flag.
    evidenceMode?.let { mode ->
        EvidenceFormDialog(mode = mode, model = model, onDismiss = { evidenceMode = null })
    }
    if (rejecting) {
        // The dialog closes right after the reason is handed to submitAcceptance, without waiting
        // for the result, and the typed reason is dropped with it.
        RejectDialog(
            busy = state.actionLoading,
            onReject = { reason ->
                model.submitAcceptance(false, reason)
                rejecting = false
            },
            onDismiss = { rejecting = false },
        )
    }
    if (reviewing) {
        // Same pattern as rejection: evaluate gets all four values and the dialog closes at once.
        ReviewDialog(
            busy = state.actionLoading,
            onSubmit = { rating, tags, content, anonymous ->
                model.evaluate(rating, tags, content, anonymous)
                reviewing = false
            },
            onDismiss = { reviewing = false },
        )
    }
    if (confirmingCancel) {
        // Only an amount of exactly 0 counts as free; a null order compares unequal, so the paid
        // wording with the refund note is used.
        val free = order?.amountCents == 0L
        AlertDialog(
            onDismissRequest = { confirmingCancel = false },
            title = { Text(if (free) "结束订单" else "取消订单") },
            text = { Text(if (free) "确定结束这个订单吗？" else "确定取消订单吗？托管资金将原路退回。") },
            confirmButton = {
                TextButton(onClick = {
                    confirmingCancel = false
                    model.cancelOrder()
                }) { Text("确定") }
            },
            dismissButton = { TextButton(onClick = { confirmingCancel = false }) { Text("再想想") } },
        )
    }
    // The preview is driven by the model: the dialog shows while photoPreview is non-null, and
    // both an outside tap and the close button call closeEvidencePhoto.
    state.photoPreview?.let { url ->
        Dialog(onDismissRequest = model::closeEvidencePhoto) {
            Column(
                modifier = Modifier.rennolixCard().padding(Spacing.s),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Height is capped at 480 dp and Fit scales the whole photo into that space, so
                // tall images are not cropped.
                AsyncImage(
                    model = url,
                    contentDescription = "证据照片",
                    modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp),
                    contentScale = ContentScale.Fit,
                )
                TextButton(onClick = model::closeEvidencePhoto) { Text("关闭") }
            }
        }
    }
}

/**
 * Lays out the loaded order as a column of cards and action buttons. It reads role and flags from
 * state, calls the model directly for one-tap actions and goes through the screen's callbacks for
 * anything that needs a dialog.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun OrderDetailBody(
    order: Order,
    state: OrderDetailViewModel.UiState,
    model: OrderDetailViewModel,
    onDirectMessage: () -> Unit,
    onAudioCall: () -> Unit,
    onVideoCall: () -> Unit,
    onOpenEvidence: (EvidenceFormMode) -> Unit,
    onReject: () -> Unit,
    onReview: () -> Unit,
    onCancel: () -> Unit,
) {
    // Any role other than BUYER is treated as the provider side everywhere in this body.
    val buyer = state.role == OrderDetailViewModel.Role.BUYER
    // actionLoading disables every action button, or shows progress on it, all at once.
    val busy = state.actionLoading
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(Spacing.l),
        verticalArrangement = Arrangement.spacedBy(Spacing.m),
    ) {
        // 抬头：标题、单号、状态与进度。
        DetailCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    order.title,
                    modifier = Modifier.weight(1f),
                    color = Ink,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                StatusBadge(OrderStatuses.label(order.status), OrderStatuses.color(order.status))
            }
            // Blank parts are filtered out before joining, so a missing order number or time
            // leaves no stray separator; an empty orderNo gives just the role and the time joined
            // by one dot.
            Text(
                listOf(order.orderNo, if (buyer) "你是下单方" else "你是服务方", TimeText.short(order.createdAt))
                    .filter { it.isNotBlank() }
                    .joinToString(" · "),
                color = Ink2,
                style = MaterialTheme.typography.bodySmall,
            )
            // Discrete states (cancelled, refunding, disputed…) have no place on the progress line.
            val step = OrderStatuses.stepIndex(order.status)
            // stepIndex is zero-based, so progress is (step + 1) / steps.size; with five steps,
            // index 2 gives 0.6 and the last index fills the bar.
            if (step >= 0) {
                LinearProgressIndicator(
                    progress = { (step + 1f) / OrderStatuses.steps.size },
                    modifier = Modifier.fillMaxWidth().padding(top = Spacing.xs),
                )
                Text(
                    OrderStatuses.steps.joinToString(" › "),
                    color = Ink2,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // A reload keeps the order on screen and only adds this indeterminate bar.
            if (state.loading) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
        }

        // The card content builders return ColumnScope lambdas, which are called with the card's
        // scope as receiver.
        DetailCard { OrderAmountCardContent(order).invoke(this) }
        order.snapshot?.let { snapshot -> DetailCard { OrderSnapshotCardContent(snapshot).invoke(this) } }

        // 验收条款：接单方在接单前逐条勾选确认。
        if (order.acceptanceItems.isNotEmpty()) {
            DetailCard {
                SectionTitle("验收条款")
                // Items are sorted by seq, and seq is also what state.checked holds and
                // toggleCheck receives, so two items sharing a seq would check and uncheck
                // together.
                order.acceptanceItems.sortedBy { it.seq }.forEach { item ->
                    Row(
                        modifier = if (state.canConfirmTerms) {
                            // In confirm mode the whole row is the toggle target and announces
                            // itself as a checkbox; busy disables it.
                            Modifier
                                .fillMaxWidth()
                                .toggleable(
                                    value = item.seq in state.checked,
                                    enabled = !busy,
                                    role = Role.Checkbox,
                                    onValueChange = { model.toggleCheck(item.seq) },
                                )
                        } else {
                            Modifier.fillMaxWidth()
                        },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (state.canConfirmTerms) {
                            // onCheckedChange is null, so the checkbox only shows state and a tap
                            // falls through to the row's toggleable, toggling once.
                            Checkbox(checked = item.seq in state.checked, onCheckedChange = null, enabled = !busy)
                        }
                        ItemTypesBadge(item.itemType)
                        Spacer(Modifier.width(Spacing.s))
                        Text(item.content, modifier = Modifier.weight(1f), color = Ink, style = MaterialTheme.typography.bodySmall)
                        // confirmedByProvider is nullable; only an explicit true shows the
                        // confirmed label, and only outside confirm mode.
                        if (!state.canConfirmTerms && item.confirmedByProvider == true) {
                            Text("已确认", color = Ink2, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }

        // 交付说明与交付照片（照片以 key 存储，查看时换取 https 链接）。
        if (!order.deliveryNote.isNullOrBlank() || order.deliveryPhotos.isNotEmpty()) {
            DetailCard {
                SectionTitle("交付")
                order.deliveryNote?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = Ink, style = MaterialTheme.typography.bodySmall)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                    // Buttons are numbered from 1 in list order, and each passes its stored key to
                    // viewEvidencePhoto.
                    order.deliveryPhotos.forEachIndexed { index, key ->
                        TextButton(onClick = { model.viewEvidencePhoto(key) }) { Text("查看交付照片 ${index + 1}") }
                    }
                }
            }
        }
        order.rejectReason?.takeIf { it.isNotBlank() }?.let { reason ->
            DetailCard {
                SectionTitle("驳回原因")
                Text(reason, color = Ink, style = MaterialTheme.typography.bodySmall)
            }
        }

        // 争议：详情拉取失败时可重试；有证据照片时可逐张查看。
        val dispute = state.dispute
        // The card appears when dispute details are loaded or the model has flagged them
        // unavailable; with neither, no dispute section shows.
        if (dispute != null || state.disputeUnavailable) {
            DetailCard {
                SectionTitle("争议")
                if (dispute == null) {
                    Text("争议详情暂时无法加载", color = Ink2, style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = OrderDetailLoad(model)) { Text("重试") }
                } else {
                    Text("处理状态：${dispute.status}", color = Ink, style = MaterialTheme.typography.bodySmall)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                        dispute.evidences.forEachIndexed { index, evidence ->
                            TextButton(onClick = { model.viewEvidencePhoto(evidence.ossUrl) }) {
                                OrderDetailPhotoButtonLabel(index).invoke(this)
                            }
                        }
                    }
                }
            }
        }

        // 联系对方：订单有服务方后才有会话；通话在订单明确关闭时不提供。
        if (order.providerUserId != null && !OrderStatuses.isEnded(order.status)) {
            Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s)) {
                RennolixSecondaryButton("私信", onDirectMessage, Modifier.weight(1f))
                // Call buttons hide only when their flag is explicitly false; null counts as
                // enabled.
                if (order.voiceCallEnabled != false) {
                    RennolixSecondaryButton("语音", onAudioCall, Modifier.weight(1f))
                }
                if (order.videoCallEnabled != false) {
                    RennolixSecondaryButton("视频", onVideoCall, Modifier.weight(1f))
                }
            }
        }

        // 操作：按角色与状态给出；进行中的操作期间全部不可点。
        Column(verticalArrangement = Arrangement.spacedBy(Spacing.s)) {
            // Shown whenever terms can be confirmed, but clickable only when state.canAccept
            // allows it.
            if (state.canConfirmTerms) {
                RennolixButton(
                    text = "确认条款并接单",
                    onClick = model::acceptOrder,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.canAccept,
                    loading = busy,
                )
            }
            // Status checks compare exact strings; a status not listed in any check below shows
            // none of these buttons.
            if (!buyer && order.status == "ACCEPTED") {
                RennolixButton("开始服务", model::startService, Modifier.fillMaxWidth(), loading = busy)
            }
            if (!buyer && order.status == "IN_SERVICE") {
                RennolixButton("提交交付", { onOpenEvidence(EvidenceFormMode.DELIVERY) }, Modifier.fillMaxWidth(), enabled = !busy)
            }
            // Payment depends on the model's canPay flag, not on a status string.
            if (buyer && state.canPay) {
                RennolixButton("去支付", model::pay, Modifier.fillMaxWidth(), loading = busy)
            }
            // Approval calls the model directly with a null reason; rejection goes through
            // RejectDialog to collect one.
            if (buyer && order.status == "PENDING_ACCEPTANCE") {
                RennolixButton("验收通过", { model.submitAcceptance(true, null) }, Modifier.fillMaxWidth(), loading = busy)
                RennolixSecondaryButton("驳回验收", onReject, Modifier.fillMaxWidth(), enabled = !busy)
            }
            if (buyer && order.status == "COMPLETED") {
                RennolixButton("评价", onReview, Modifier.fillMaxWidth(), enabled = !busy)
            }
            // Either role can raise a dispute in these three statuses.
            if (order.status in setOf("IN_SERVICE", "PENDING_ACCEPTANCE", "ACCEPTANCE_REJECTED")) {
                RennolixSecondaryButton("发起争议", { onOpenEvidence(EvidenceFormMode.DISPUTE) }, Modifier.fillMaxWidth(), enabled = !busy)
            }
            if (order.status == "DISPUTED") {
                RennolixSecondaryButton("补充争议照片", { onOpenEvidence(EvidenceFormMode.SUPPLEMENT) }, Modifier.fillMaxWidth(), enabled = !busy)
            }
            // After a rejected acceptance a buyer may end the order instead of disputing it.
            if (buyer && order.status in setOf("PENDING_PAY", "PENDING_ACCEPT", "ESCROWED", "ACCEPTANCE_REJECTED")) {
                // The label follows the same zero-amount rule as the confirmation dialog, so the
                // button and dialog wording match.
                RennolixSecondaryButton(
                    if (order.amountCents == 0L) "结束订单" else "取消订单",
                    onCancel,
                    Modifier.fillMaxWidth(),
                    enabled = !busy,
                )
            }
        }

        // 状态日志：最早的在上。
        if (state.logs.isNotEmpty()) {
            DetailCard {
                SectionTitle("订单动态")
                // Each entry shows the label of the status it moved to and its short time; blank
                // remarks are skipped.
                state.logs.forEach { log ->
                    Column(Modifier.padding(vertical = Spacing.xs)) {
                        Text(
                            "${OrderStatuses.label(log.toStatus)} · ${TimeText.short(log.createdAt)}",
                            color = Ink,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        log.remark?.takeIf { it.isNotBlank() }?.let {
                            Text(it, color = Ink2, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
        // The bottom spacer keeps the last card from sitting flush against the end of the scroll
        // area.
        Spacer(Modifier.height(Spacing.l))
    }
}

/**
 * Shared card frame: full width, card styling, medium inner padding and extra-small spacing
 * between children.
 */
@Composable
private fun DetailCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth().rennolixCard().padding(Spacing.m),
        verticalArrangement = Arrangement.spacedBy(Spacing.xs),
        content = content,
    )
}

/** 争议类型（发起争议时必选）。 */
private val DisputeTypes = listOf(
    "QUALITY" to "服务质量不符",
    "NOT_PERFORMED" to "未按约定履约",
    "FEE" to "费用争议",
    "OTHER" to "其他",
)

/**
 * 证据表单：交付说明、争议类型与说明、照片。照片先逐张上传换取 key，再随表单提交；
 * a failure keeps the form open with its message, and photos already uploaded are not sent again.
 */
@Composable
private fun EvidenceFormDialog(
    mode: EvidenceFormMode,
    model: OrderDetailViewModel,
    onDismiss: () -> Unit,
) {
    // The resolver is taken from the current context and used later, off the main thread, to read
    // the picked photos.
    val resolver = LocalContext.current.contentResolver
    // This scope is cancelled when the dialog leaves composition, which also cancels an upload or
    // submit that is still running.
    val scope = rememberCoroutineScope()
    // Note and type survive recreation; the photos, the upload cache, busy and error are plain
    // remember state and start fresh.
    var note by rememberSaveable { mutableStateOf("") }
    var type by rememberSaveable { mutableStateOf<String?>(null) }
    val photos = remember { mutableStateOf(emptyList<Uri>()) }
    // Maps each picked Uri to the key its upload returned; an entry stays after its photo is
    // removed but is never read, because keys are built from photos.
    val uploaded = remember { mutableStateMapOf<Uri, String>() }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // New picks are appended, duplicates are removed and the list is cut to the cap: with 4 photos
    // and 5 new distinct picks, the 4 old ones and the first 2 new ones remain.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(MAX_EVIDENCE_PHOTOS)) { picked ->
        photos.value = (photos.value + picked).distinct().take(MAX_EVIDENCE_PHOTOS)
    }
    // A delivery can be sent with nothing filled in, a dispute needs a type and a non-blank note,
    // and a supplement needs at least one photo; every mode also needs busy to be false.
    val canSubmit = !busy && when (mode) {
        EvidenceFormMode.DELIVERY -> true
        EvidenceFormMode.DISPUTE -> type != null && note.isNotBlank()
        EvidenceFormMode.SUPPLEMENT -> photos.value.isNotEmpty()
    }

    // Outside taps and back presses are ignored while a submit runs.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = {
            Text(
                when (mode) {
                    EvidenceFormMode.DELIVERY -> "提交交付"
                    EvidenceFormMode.DISPUTE -> "发起争议"
                    EvidenceFormMode.SUPPLEMENT -> "补充争议照片"
                },
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.s)) {
                if (mode == EvidenceFormMode.DISPUTE) {
                    FlowRowOfTypes(selected = type, enabled = !busy, onSelect = { type = it })
                }
                if (mode != EvidenceFormMode.SUPPLEMENT) {
                    // Input longer than 500 characters, pasted text included, is cut to its first
                    // 500.
                    OutlinedTextField(
                        value = note,
                        onValueChange = { note = it.take(500) },
                        label = { Text(if (mode == EvidenceFormMode.DELIVERY) "交付说明" else "争议说明") },
                        enabled = !busy,
                        minLines = 2,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Read once so the photo row and the add button's counter work from the same list.
                val list = photos.value
                if (list.isNotEmpty()) {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(Spacing.s)) {
                        items(
                            count = list.size,
                            contentType = ItemsIndexedContentTypeFunction(list),
                        ) { index ->
                            with(ItemsIndexedItemContent(list, busy, uploaded, photos)) { invoke(index) }
                        }
                    }
                }
                // Disabled once the cap is reached; the label shows the count, for example 2 of 6.
                TextButton(
                    onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                    enabled = !busy && list.size < MAX_EVIDENCE_PHOTOS,
                ) { Text("添加照片（${list.size}/$MAX_EVIDENCE_PHOTOS）") }
                // Shows the message from the last failed submit; it is cleared when the next
                // submit starts.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(
                enabled = canSubmit,
                onClick = {
                    busy = true
                    error = null
                    scope.launch {
                        // Photos are uploaded one at a time in list order, reusing cached keys,
                        // and submit and dismiss happen only after every upload succeeds. If the
                        // second of three uploads fails, the first key stays cached and a retry
                        // uploads only the second and third.
                        try {
                            val keys = photos.value.map { uri ->
                                uploaded[uri] ?: model.uploadEvidencePhoto(resolver.evidencePhotoPart(uri))
                                    .also { uploaded[uri] = it }
                            }
                            // The dispute type is sent only in dispute mode; other modes send
                            // null.
                            model.submitEvidence(
                                mode = mode,
                                note = note,
                                type = type.takeIf { mode == EvidenceFormMode.DISPUTE },
                                keys = keys,
                            )
                            onDismiss()
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown so that leaving composition never turns
                            // into a network error message.
                            throw e
                        } catch (e: EvidenceFormError) {
                            // EvidenceFormError messages are shown as they are, for example the
                            // size or format message from evidencePhotoPart.
                            error = e.message
                        } catch (_: Exception) {
                            // Any other failure gets one generic network message.
                            error = "网络异常，请稍后重试"
                        } finally {
                            // Runs after success, failure and cancellation alike, so the form is
                            // unlocked after every outcome.
                            busy = false
                        }
                    }
                },
            ) {
                // While busy, a small spinner replaces the submit label.
                if (busy) CircularProgressIndicator(Modifier.height(16.dp).width(16.dp), strokeWidth = 2.dp) else Text("提交")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy) { Text("取消") } },
    )
}

/**
 * One chip per DisputeTypes entry, matched by code; tapping the selected chip selects it again, so
 * a type cannot be cleared once chosen.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FlowRowOfTypes(selected: String?, enabled: Boolean, onSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
        DisputeTypes.forEach { (code, label) ->
            FilterChip(
                selected = selected == code,
                onClick = { onSelect(code) },
                enabled = enabled,
                label = { Text(label) },
            )
        }
    }
}

/** 驳回验收：原因必填（由视图模型校验并提示）。 */
@Composable
private fun RejectDialog(busy: Boolean, onReject: (String) -> Unit, onDismiss: () -> Unit) {
    // The reason is capped at 200 characters and not checked here; the confirm button is gated
    // only on busy, and cancel stays usable even while busy.
    var reason by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("驳回验收") },
        text = {
            OutlinedTextField(
                value = reason,
                onValueChange = { reason = it.take(200) },
                label = { Text("驳回原因") },
                minLines = 2,
                modifier = Modifier.fillMaxWidth(),
            )
        },
        confirmButton = { TextButton(onClick = { onReject(reason) }, enabled = !busy) { Text("驳回") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/** 评价标签（可多选）。 */
private val ReviewTags = listOf("准时", "专业", "态度好", "沟通顺畅", "超出预期")

/**
 * Collects a star rating, tags, free text and an anonymous flag, and passes them all to onSubmit
 * in one call.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ReviewDialog(
    busy: Boolean,
    onSubmit: (rating: Int, tags: List<String>, content: String, anonymous: Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Rating 0 means no star has been chosen yet.
    var rating by rememberSaveable { mutableIntStateOf(0) }
    var tags by rememberSaveable { mutableStateOf(emptyList<String>()) }
    var content by rememberSaveable { mutableStateOf("") }
    var anonymous by rememberSaveable { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("评价本次服务") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(Spacing.s)) {
                // Tapping star n sets the rating to n and fills stars 1 through n; with rating 3
                // the row shows three filled stars, then two empty ones.
                Row {
                    (1..5).forEach { star ->
                        TextButton(onClick = { rating = star }, enabled = !busy) {
                            Text(if (star <= rating) "★" else "☆", style = MaterialTheme.typography.titleLarge)
                        }
                    }
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.xs)) {
                    // Tapping a tag removes it if present and appends it otherwise, so tags keep
                    // the order they were chosen in.
                    ReviewTags.forEach { tag ->
                        FilterChip(
                            selected = tag in tags,
                            onClick = { tags = if (tag in tags) tags - tag else tags + tag },
                            enabled = !busy,
                            label = { Text(tag) },
                        )
                    }
                }
                // Free text is optional and cut to 500 characters.
                OutlinedTextField(
                    value = content,
                    onValueChange = { content = it.take(500) },
                    label = { Text("说说你的体验（选填）") },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The row toggles the flag and reads as a checkbox; the checkbox itself has no
                // handler, so a tap toggles only once.
                Row(
                    modifier = Modifier.toggleable(value = anonymous, role = Role.Checkbox, onValueChange = { anonymous = it }),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = anonymous, onCheckedChange = null)
                    Text("匿名评价", style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSubmit(rating, tags, content, anonymous) }, enabled = !busy) { Text("提交") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/**
 * Caps the photo list: the picker's per-pick limit, the merge after picking and the add button all
 * use it.
 */
private const val MAX_EVIDENCE_PHOTOS = 6
/**
 * 5 × 1024 × 1024 = 5,242,880 bytes, the largest photo evidencePhotoPart accepts.
 */
private const val EVIDENCE_MAX_BYTES = 5 * 1024 * 1024

/** Reads one picked photo (JPEG or PNG, at most 5 MB) as the "file" part of an evidence upload. */
private suspend fun ContentResolver.evidencePhotoPart(uri: Uri): MultipartBody.Part = withContext(Dispatchers.IO) {
    // Reads on the IO dispatcher in buffer-sized chunks and checks the total before writing each
    // chunk, so the collected bytes never exceed the limit; with 5,240,000 bytes kept, an
    // 8,192-byte read would reach 5,248,192 and fail.
    val bytes = try {
        // openInputStream can return null; that, an IOException or a SecurityException all end in
        // the same cannot-read error through the elvis at the end.
        openInputStream(uri)?.use { input ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // This EvidenceFormError is neither of the two types caught below, so it reaches
                // the dialog with its size message.
                if (output.size() + read > EVIDENCE_MAX_BYTES) throw EvidenceFormError("照片须不超过 5 MB")
                output.write(buffer, 0, read)
            }
            output.toByteArray()
        }
    } catch (_: java.io.IOException) {
        null
    } catch (_: SecurityException) {
        null
    } ?: throw EvidenceFormError("无法读取照片")
    // The type comes from the file's leading bytes, not from the Uri or a file name; anything that
    // passes neither check is rejected.
    val type = when {
        bytes.size >= 4 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte() -> "image/png"
        bytes.size >= 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "image/jpeg"
        else -> throw EvidenceFormError("照片须为 JPG 或 PNG 格式")
    }
    // The part is named file, and its file name and media type follow the detected type.
    MultipartBody.Part.createFormData(
        "file",
        if (type == "image/png") "evidence.png" else "evidence.jpg",
        bytes.toRequestBody(type.toMediaType()),
    )
}
