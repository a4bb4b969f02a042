/*
 * Holds the state of the assistant chat screen and drives each conversation turn against the chat
 * stream. A send moves the staged attachments onto a new user message. launchTurn then streams the
 * request and feeds each event through applyLive into applyEvents, which grows the reply bubble,
 * folds steps into the user message's thinking receipt, and places deal cards and confirmation
 * cards; when the stream ends, the outcome is mapped onto the failure row. Deal cards are edited
 * locally, written back through persistDraft and published through the market service, with
 * draftWrites serialising write-backs against publishing. A thread is restored at most once and
 * only into an empty transcript, and its id is kept in savedState and sessionPrefs; a single
 * counter issues every message id, and the user message's id keys the per-turn sets and maps.
 */
package com.rennolix.app.feature.agent

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.data.AgentSessionPrefs
import com.rennolix.app.core.network.AgentAttachment
import com.rennolix.app.core.network.AgentAttachmentApi
import com.rennolix.app.core.network.AgentChatRequest
import com.rennolix.app.core.network.AgentConfirmApi
import com.rennolix.app.core.network.AgentConfirmDecisionRequest
import com.rennolix.app.core.network.AgentThreadApi
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.ContentRejectedData
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.Listing
import com.rennolix.app.core.network.MarketApi
import com.rennolix.app.core.network.ModerationReason
import com.rennolix.app.core.network.NoCrimeCommitmentRequest
import com.rennolix.app.core.network.PublishDraftWire
import com.rennolix.app.core.network.RetrofitClient
import com.rennolix.app.feature.market.stageListingCover
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDate
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * The chat state holder.
 *
 * Owns the transcript, the input, the staged attachments and the deal cards.
 * After any turn that ends without a substantive reply, the failure row offers
 * one retry of the submitted prompt. Retries are not scripted locally — the
 * prompt is re-sent through [AgentChatClient]; only the retry budget (1) is local.
 */
@HiltViewModel
class AgentChatViewModel @Inject constructor(
    private val marketApi: MarketApi,
    private val agentChat: AgentChatClient,
    private val api: ApiService,
    private val agentThreadApi: AgentThreadApi,
    private val sessionPrefs: AgentSessionPrefs,
    // SavedStateHandle keeps the active thread across process death.
    private val savedState: SavedStateHandle = SavedStateHandle(),
) : ViewModel() {

    /**
     * Field-injected after construction, so it can only be used once Hilt has filled it. It serves
     * the upload, delete and read-URL calls for attachments.
     */
    @Inject
    lateinit var attachmentApi: AgentAttachmentApi
    /**
     * Field-injected like attachmentApi; respondToConfirmation uses it to send the approve or
     * reject decision for a confirmation card.
     */
    @Inject
    lateinit var confirmApi: AgentConfirmApi

    // Staged uploads that have not yet been sent with a user turn.
    private val _attachments = MutableStateFlow<List<AgentAttachment>>(emptyList())
    /**
     * sendMessage empties this list after moving its whole content onto the new user message, so a
     * staged item goes out with exactly one turn.
     */
    val attachments: StateFlow<List<AgentAttachment>> = _attachments.asStateFlow()

    // True only while one or more picked URIs are being uploaded.
    private val _uploadingAttachment = MutableStateFlow(false)
    /**
     * While true, addAttachments ignores new picks and onUserMessage queues text instead of
     * sending it.
     */
    val uploadingAttachment: StateFlow<Boolean> = _uploadingAttachment.asStateFlow()

    // Text submitted during an upload; sent once the upload has finished.
    private val _queuedText = MutableStateFlow<String?>(null)
    /**
     * While non-null, onInputChange, removeAttachment, onUserMessage and confirmHostedSignup
     * ignore their input. Only the finally block of addAttachments clears it.
     */
    val queuedText: StateFlow<String?> = _queuedText.asStateFlow()

    /**
     * Single counter for every transcript id, user and assistant alike, including restored
     * messages, so ids rise in the order they were issued within this instance.
     */
    private var nextId = 1L
    /**
     * Reset by every new send and set by retry, so retry acts at most once per submitted prompt;
     * showFailure also reads it to hide the retry button.
     */
    private var retriedThisTurn = false
    /**
     * Set once an entry seed or a startNew entry has been handled, so a later openConversation
     * does not resend the seed or refill the composer.
     */
    private var seeded = false
    /**
     * restoreIfNeeded will not start again once this is true; it is set when a restore ends
     * without a Failed state, or when a real send cancels the restore.
     */
    private var restored = false
    /**
     * True while a restore coroutine runs. restoreThread checks it again after its network call,
     * so clearing it (as cancelRestore does) makes the fetched transcript be discarded.
     */
    private var restoring = false
    /**
     * The prompt that retry re-sends; only sendMessage sets it.
     */
    private var lastUserText: String? = null

    // Service-side session id for the active thread. null = no conversation yet (fresh chat).
    private var threadId: String? = null

    /**
     * The transcript. Cards, confirmations, guides, covers and thinking receipts are all fields on
     * its entries, so every change copies the affected message and replaces the list.
     */
    private val _messages = MutableStateFlow<List<AgentMessage>>(emptyList())
    val messages: StateFlow<List<AgentMessage>> = _messages.asStateFlow()

    private val _input = MutableStateFlow("")
    val input: StateFlow<String> = _input.asStateFlow()

    // Non-null = the persistent failure row is showing. Cleared when a new send
    // starts or a retry is taken.
    private val _failure = MutableStateFlow<AgentFailure?>(null)
    /**
     * retry only acts while this holds a failure whose showRetry is true.
     */
    val failure: StateFlow<AgentFailure?> = _failure.asStateFlow()

    // True while at least one open turn has not yet produced visible output.
    private val _analyzing = MutableStateFlow(false)
    /**
     * Derived by refreshAnalyzing from openTurns and quietTurns; nothing else writes it.
     */
    val analyzing: StateFlow<Boolean> = _analyzing.asStateFlow()

    // One-shot copy surfaced as a transient notice.
    private val _notices = MutableSharedFlow<String>(extraBufferCapacity = 1)
    /**
     * With no replay, a notice emitted while nothing collects is not kept. The buffer of one lets
     * tryEmit succeed while a collector is still handling the previous notice; a further notice is
     * dropped while that slot is full.
     */
    val notices: SharedFlow<String> = _notices.asSharedFlow()

    // Non-null = moderation rejected the last publish.
    private val _rejection = MutableStateFlow<ContentRejection?>(null)
    /**
     * Set when createListing answers with code 1007; cleared by a later success, a successful
     * manual review, or either rejection action.
     */
    val rejection: StateFlow<ContentRejection?> = _rejection.asStateFlow()

    /**
     * True for the whole coroutine of submitManualReview, from the category load through the
     * submit call.
     */
    private val _manualReviewBusy = MutableStateFlow(false)
    val manualReviewBusy: StateFlow<Boolean> = _manualReviewBusy.asStateFlow()

    // The no-crime commitment text shown before a trade, loaded from the profile.
    private val _commitmentText = MutableStateFlow("")
    /**
     * Stays blank until loadCommitmentText succeeds; confirmCommitment refuses to proceed while it
     * is blank.
     */
    val commitmentText: StateFlow<String> = _commitmentText.asStateFlow()

    /**
     * Used twice: as a notice when commitDraft's write-back is not confirmed, and as an error
     * guide when publishDraft cannot write back unsaved edits.
     */
    private val writeBackCopy = "这张卡没同步上，可以再改一次，或直接说给助手。"
    /**
     * Shown in the failure row when publishDraft cannot build a listing request from the loaded
     * categories.
     */
    private val categoryCopy = "类目暂时加载不了，请去手动发单。"
    /**
     * Plain reply used by appendPublished when the create response does not decode to a listing
     * with a positive id.
     */
    private val publishedFallback = "已发布。钱和条款在订单里，验收后才放款。"

    // Loading while a chosen thread is being restored; sends are ignored until Ready.
    private val _selectedThreadState = MutableStateFlow<SelectedThreadState>(SelectedThreadState.Ready)
    /**
     * sendMessage is reached only through gates that require Ready, so a thread stuck in Failed
     * also blocks sends until it is restored.
     */
    val selectedThreadState: StateFlow<SelectedThreadState> = _selectedThreadState.asStateFlow()
    /**
     * Draft ids with a publish in flight or already succeeded. publishDraft adds the id before
     * submitting and removes it on every failure path, so an id left here after success keeps that
     * card from further edits, write-backs and publishes.
     */
    private val publishedDraftIds = mutableSetOf<String>()

    /** Updates the composer text; ignored while a send is queued behind an upload. */
    fun onInputChange(value: String) {
        // While a send is queued behind an upload, the composer keeps the queued text and typing
        // has no effect.
        if (_queuedText.value == null) _input.value = value
    }

    /**
     * A Uri picked in the attach sheet -> upload -> stage as a pending chip.
     * Attachments are sent with the NEXT turn.
     */
    fun addAttachments(resolver: ContentResolver, uris: List<Uri>) {
        // A second pick made during an upload is dropped rather than queued.
        if (uris.isEmpty() || _uploadingAttachment.value) return
        // The limit counts items already staged: 3 staged plus 3 picked is 6, over 5, so nothing
        // uploads and the limit notice is shown.
        if (uris.size + _attachments.value.size > 5) { _notices.tryEmit("每轮最多 5 个附件"); return }
        viewModelScope.launch {
            _uploadingAttachment.value = true
            // Stays false if any upload fails; the loop stops at the first failure, and items
            // uploaded before it remain staged.
            var finished = false
            try {
                for (uri in uris) {
                    val uploaded = AgentAttachmentUploader.upload(resolver, uri, attachmentApi)
                    // The cap of 50L * 1024 * 1024 = 52,428,800 bytes covers the whole turn.
                    // Example: 40 MiB staged plus a 12 MiB upload exceeds it, so that upload is
                    // deleted again and error() ends the loop with its message as the notice.
                    val total = _attachments.value.sumOf { it.sizeBytes } + uploaded.sizeBytes
                    if (total > 50L * 1024 * 1024) {
                        // A failed delete is ignored; the size error is raised either way.
                        runCatching { attachmentApi.delete(uploaded.id) }
                        error("本轮附件总大小不能超过 50 MiB")
                    }
                    _attachments.update { list -> list + uploaded }
                }
                finished = true
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine can end; the finally block still runs.
                throw e
            } catch (e: Exception) {
                _notices.tryEmit(e.message ?: "附件上传失败")
            } finally {
                // The finally block runs on every outcome, including cancellation, so the queue
                // and the upload flag are always released. When an upload failed, the queued text
                // is not sent.
                val queued = _queuedText.value
                _queuedText.value = null
                _uploadingAttachment.value = false
                // A queued send only goes out when every upload succeeded.
                if (finished && queued != null) sendMessage(queued)
            }
        }
    }

    /** Removes a staged attachment and releases its upload. */
    fun removeAttachment(id: String) {
        // The staged list is frozen while a send is queued, because that send takes the list as it
        // stands when the upload ends.
        if (_queuedText.value != null) return
        _attachments.update { list -> list.filterNot { it.id == id } }
        // The chip disappears at once; the server-side delete runs afterwards, and its failure is
        // ignored.
        viewModelScope.launch { runCatching { attachmentApi.delete(id) } }
    }

    /**
     * Fetches a read URL for the attachment and passes it to open on viewModelScope. Any failure,
     * including a URL that is not http or https, becomes a notice instead of a call to open.
     */
    fun openAttachment(id: String, open: (String) -> Unit) {
        viewModelScope.launch {
            try {
                val resp = attachmentApi.readUrl(id)
                // A non-zero code or missing data throws with the service message, which the catch
                // then shows as the notice.
                val raw = resp.data?.takeIf { resp.code == 0 }?.url
                    ?: error(resp.message)
                // Only web URLs are handed to the opener.
                require(raw.startsWith("https://") || raw.startsWith("http://"))
                open(raw)
            } catch (e: Exception) {
                _notices.tryEmit(e.message ?: "附件打开失败")
            }
        }
    }

    /**
     * Handles entry text once per instance, even when the seed is blank. The seed goes through
     * onUserMessage, so it is subject to the same queue and thread-loading gates as a typed send.
     */
    fun consumeSeed(seed: String) {
        if (seeded) return
        seeded = true
        val trimmed = seed.trim()
        if (trimmed.isNotEmpty()) {
            onUserMessage(trimmed)
        }
    }

    /**
     * Opens the conversation the entry intended, in priority order:
     * - the thread kept in [savedState], else a non-blank [initialThreadId] -> restore that thread.
     * - [seed] — entry text -> start a conversation carrying that text.
     * - [startNew] -> a fresh chat, prefilled with [initialDraft] if given.
     * - otherwise restore the remembered last thread, or stay fresh if none.
     * Re-entry is a no-op via [consumeSeed] / [restoreIfNeeded].
     */
    fun openConversation(seed: String, initialThreadId: String?, startNew: Boolean, initialDraft: String = "") {
        // The saved-state key takes priority over the entry argument, so after process death the
        // thread that was last active is restored rather than the one the entry named.
        val storedThread = savedState.get<String>("activeThread")
        val knownThread = storedThread ?: initialThreadId?.takeIf { it.isNotBlank() }
        when {
            knownThread != null -> restoreIfNeeded(knownThread)
            seed.isNotBlank() -> consumeSeed(seed)
            // A startNew entry after a seed or an earlier startNew matches neither this branch nor
            // the next, so nothing happens.
            startNew && !seeded -> {
                seeded = true
                if (initialDraft.isNotBlank()) onInputChange(initialDraft)
            }
            // A plain entry restores the thread remembered in sessionPrefs; restoreIfNeeded does
            // nothing if the transcript already has messages.
            !startNew -> restoreIfNeeded(null)
        }
    }

    /** The composer send action: empty text is allowed when an attachment exists. */
    fun send() {
        // Example: blank text with one staged attachment, or with an upload still running, sends
        // the fixed attachment prompt; blank text with nothing staged sends nothing. A send during
        // an upload is then queued by onUserMessage.
        val text = _input.value.trim().ifEmpty {
            if (_attachments.value.isNotEmpty() || _uploadingAttachment.value) "请查看附件" else ""
        }
        if (text.isNotEmpty()) {
            onUserMessage(text)
        }
    }

    /**
     * Sends a user turn. Ignored while a send is already queued or a chosen thread
     * is still loading; while an attachment uploads, the text is queued instead.
     */
    fun onUserMessage(text: String) {
        // A send that is already queued wins: a second send made while it waits is dropped, not
        // queued behind it.
        if (_queuedText.value != null || _selectedThreadState.value != SelectedThreadState.Ready) return
        if (_uploadingAttachment.value) {
            _queuedText.value = text
            return
        }
        sendMessage(text)
    }

    private fun sendMessage(text: String) {
        // cancelRestore runs before the user bubble is appended, so a restore still in flight
        // finds its flag cleared and discards its result instead of replacing this turn. The retry
        // budget and the failure row are reset for the new prompt.
        _input.value = ""
        cancelRestore()
        retriedThisTurn = false
        lastUserText = text
        _failure.value = null
        // This id also keys the turn in openTurns, quietTurns, streamingAssistantByTurn and
        // confirmations, and its message carries the turn's thinking receipt.
        val userId = nextId++
        val batch = _attachments.value
        _attachments.value = emptyList()
        append(AgentMessage(id = userId, fromUser = true, text = text, attachments = batch, day = LocalDate.now()))
        launchTurn(text, userMessageId = userId)
    }

    /** A real submit cancels restoration of a conversation the user has moved past. */
    private fun cancelRestore() {
        // Only a restore that is actually running is cancelled. Setting restored also stops
        // restoreIfNeeded from starting another restore into this transcript later.
        if (restoring) {
            restored = true
            restoring = false
        }
    }

    /** Re-sends the last prompt once per turn, keeping only its submit receipt. */
    fun retry() {
        // Acts only with a prior prompt, an unused retry and a visible failure row that offers
        // retry.
        val text = lastUserText ?: return
        if (retriedThisTurn) return
        val current = _failure.value
        if (current == null || !current.showRetry) return
        retriedThisTurn = true
        _failure.value = null
        // The turn is re-run against the last user bubble instead of a new one, so no duplicate
        // user message appears. Its receipt keeps only the submit step, if there is one.
        val userMessage = _messages.value.lastOrNull { it.fromUser } ?: return
        val id = userMessage.id
        _messages.update { list ->
            list.map { m -> if (m.id == id) m.copy(thinking = thinkingKeepingSubmit(m.thinking)) else m }
        }
        launchTurn(text, id)
    }

    /** Applies a user edit to a card and bumps its edit generation. */
    fun updateDraft(messageId: Long, draft: PublishDraft) {
        // Cards whose id is in publishedDraftIds accept no edits. The generation is taken from the
        // stored card, not from the incoming draft: a stored card at generation 2 becomes 3,
        // whatever the caller passed.
        if (draft.draftId in publishedDraftIds) return
        _messages.update { list ->
            list.map { m ->
                if (m.id != messageId) return@map m
                m.copy(draft = draft.copy(editGeneration = (m.draft?.editGeneration ?: 0L) + 1L))
            }
        }
    }

    /**
     * Sets dismissed on the card and keeps the message. A later PublishDraft event for the same
     * draft id un-dismisses it.
     */
    fun dismissDraft(messageId: Long) {
        _messages.update { list ->
            list.map { m ->
                val draft = m.draft
                if (m.id == messageId && draft != null) m.copy(draft = draft.copy(dismissed = true)) else m
            }
        }
    }

    /** Writes the card's current content back to the service thread. */
    fun commitDraft(messageId: Long) {
        // The card is read now, so edits made after this call are not part of this write. A card
        // needs a service draft id and must not be published or publishing.
        val message = _messages.value.firstOrNull { it.id == messageId } ?: return
        val draft = message.draft ?: return
        if (draft.draftId.isBlank() || draft.draftId in publishedDraftIds) return
        viewModelScope.launch {
            // draftWrites serialises write-backs with each other and with publishDraft's
            // write-back-then-create step. The published check is repeated inside because a
            // publish may have claimed the id while this coroutine waited for the lock.
            draftWrites.withLock {
                if (draft.draftId in publishedDraftIds) return@withLock
                if (!persistDraft(draft)) {
                    _notices.tryEmit(writeBackCopy)
                }
            }
        }
    }

    /** Returns true once the service echoed the updated card for this draft. */
    private suspend fun persistDraft(draft: PublishDraft): Boolean {
        // Without an active thread there is nothing to write to, so it reports false.
        val thread = threadId?.takeIf { it.isNotBlank() } ?: return false
        // Recording the generation in flight lets applyEvents tell a stale echo of this write from
        // a current one while the stream runs.
        pendingWriteGeneration[draft.draftId] = draft.editGeneration
        try {
            val request = AgentChatRequest(threadId = thread, action = "update_draft", draft = draft.toWire())
            // The write-back runs as a normal stream with fromWriteBack = true and no turn id. Its
            // events update cards, but they touch no turn's steps, confirmations or analyzing
            // state; any text delta still appends its own bubble.
            val turn = streamOnViewModel(request) { event -> applyLive(event, fromWriteBack = true) }
            // Success needs a completed turn with a PublishDraft event that is flagged updated and
            // carries this same draft id. Example: a completed stream with text only returns
            // false.
            val saved = turn is AgentTurn.Completed &&
                turn.events.filterIsInstance<AgentSseEvent.PublishDraft>()
                    .any { it.updated && it.wire.draftId == draft.draftId }
            if (saved) {
                // Only a confirmed save advances the saved generation that publishDraft compares
                // against.
                savedDraftGeneration[draft.draftId] = draft.editGeneration
            }
            return saved
        } finally {
            // Removed in finally, so a failed or cancelled write leaves no stale generation behind
            // for applyEvents.
            pendingWriteGeneration.remove(draft.draftId)
        }
    }

    fun dismissGuide(messageId: Long) {
        // Clears only the guide. Any pending trade stays on the message, unlike putGuide, which
        // replaces both together.
        _messages.update { list -> list.map { m -> if (m.id == messageId) m.copy(guide = null) else m } }
    }

    /**
     * Replaces guide and pending trade together, so passing a null guide with the default pending
     * also drops any trade that was waiting. A commitment guide starts loading its text.
     */
    private fun putGuide(messageId: Long, guide: PublishGuide?, pending: PendingTrade? = null) {
        _messages.update { list ->
            list.map { m -> if (m.id == messageId) m.copy(guide = guide, pendingTrade = pending) else m }
        }
        if (guide?.kind == GuideKind.COMMITMENT) {
            loadCommitmentText()
        }
    }

    /**
     * Loads at most until it succeeds: text already held skips the call. A failed call or a blank
     * text leaves the value blank and shows a notice, so a later call tries again.
     */
    fun loadCommitmentText() {
        if (_commitmentText.value.isNotBlank()) return
        viewModelScope.launch {
            val response = runCatching { api.getMe() }.getOrNull()
            val text = response?.data?.noCrimeText?.takeIf { it.isNotBlank() }
            if (text == null) {
                _notices.tryEmit("网络异常，请稍后重试")
                return@launch
            }
            _commitmentText.value = text
        }
    }

    /** Records the commitment, then resumes the trade that was waiting for it. */
    fun confirmCommitment(messageId: Long) {
        // Needs the card's pending trade and the loaded text. The text version comes from a fresh
        // profile fetch and is then committed. On code 0 the guide is cleared and the waiting
        // CREATE or MANUAL action runs again from its start, with all of its own gates.
        val message = _messages.value.firstOrNull { it.id == messageId } ?: return
        val pending = message.pendingTrade ?: return
        viewModelScope.launch {
            if (_commitmentText.value.isBlank()) {
                _notices.tryEmit("网络异常，请稍后重试")
                return@launch
            }
            val me = runCatching { api.getMe() }.getOrNull()
            val version = me?.data?.noCrimeTextVersion
            if (version.isNullOrBlank()) {
                _notices.tryEmit("网络异常，请稍后重试")
                return@launch
            }
            val response = runCatching { api.commitNoCrime(NoCrimeCommitmentRequest(version)) }.getOrNull()
            if (response != null && response.code == 0) {
                putGuide(messageId, null, null)
                when (pending) {
                    PendingTrade.CREATE -> publishDraft(messageId)
                    PendingTrade.MANUAL -> submitManualReview(messageId)
                }
                return@launch
            }
            // Any other outcome shows the mapped error, with code -1 when the call itself failed.
            _notices.tryEmit(ErrorMessages.messageFor(response?.code ?: -1, response?.message))
        }
    }

    /**
     * Writes the submit step onto the message that submitTargetIndex picks for the card. "running"
     * adds or restarts the step; any other status goes to finishSubmit, and only when that message
     * already has a receipt.
     */
    private fun markSubmit(cardMessageId: Long, status: String) {
        _messages.update { list ->
            val target = submitTargetIndex(list, cardMessageId)
            if (target < 0) return@update list
            list.mapIndexed { i, m ->
                if (i != target) return@mapIndexed m
                val thinking = if (status == "running") {
                    withSubmitRunning(m.thinking)
                } else {
                    m.thinking?.let { finishSubmit(it, status) }
                }
                if (thinking != null) m.copy(thinking = thinking) else m
            }
        }
    }

    /**
     * Removes only the submit step; the receipt becomes null when no other step is left.
     */
    private fun clearSubmit(cardMessageId: Long) {
        _messages.update { list ->
            val target = submitTargetIndex(list, cardMessageId)
            if (target < 0) return@update list
            list.mapIndexed { i, m ->
                if (i != target) return@mapIndexed m
                val thinking = m.thinking ?: return@mapIndexed m
                val kept = thinking.steps.filter { it.id != "submit" }
                m.copy(thinking = if (kept.isEmpty()) null else thinking.copy(steps = kept))
            }
        }
    }

    /** Blocks a submit until the card's acceptance points are confirmed and non-empty. */
    private fun acceptanceGateBlocks(draft: PublishDraft): Boolean {
        // Passes only when the points are confirmed and at least one has non-blank text. Example:
        // confirmed but holding only blank lines still blocks, and an assistant hint is appended.
        if (draft.acceptanceConfirmed && draft.acceptanceItems.any { it.isNotBlank() }) return false
        append(AgentMessage(id = nextId++, fromUser = false, text = "请先确认卡上的验收要点。"))
        return true
    }

    /**
     * Refuses when an upload is already running, the card is missing or dismissed, or its submit
     * is running. coverUploading is set before the launch, so a second pick in the meantime is
     * ignored.
     */
    fun selectListingCover(messageId: Long, resolver: ContentResolver, uri: Uri) {
        val message = _messages.value.firstOrNull { it.id == messageId } ?: return
        if (message.coverUploading) return
        val draft = message.draft
        if (draft == null || draft.dismissed || publishActions(_messages.value, messageId).submitting) return
        updateCover(messageId) { it.copy(coverUploading = true) }
        viewModelScope.launch {
            try {
                // An IllegalArgumentException from staging carries text meant for the user; any
                // other error gets the generic network notice.
                val url = stageListingCover(marketApi, resolver, uri)
                updateCover(messageId) { it.copy(coverUrl = url) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: IllegalArgumentException) {
                _notices.tryEmit(e.message ?: "无法读取封面图片")
            } catch (e: Exception) {
                _notices.tryEmit("网络异常，请稍后重试")
            } finally {
                // Cleared in finally on every outcome, including cancellation, so the card never
                // stays in its uploading state.
                updateCover(messageId) { it.copy(coverUploading = false) }
            }
        }
    }

    fun clearListingCover(messageId: Long) {
        updateCover(messageId) {
            // The cover is kept while an upload or a submit for this card is in progress.
            if (!it.coverUploading && !publishActions(_messages.value, messageId).submitting) {
                it.copy(coverUrl = null)
            } else {
                it
            }
        }
    }

    /**
     * Applies change only to the message with this id; every other message passes through
     * unchanged.
     */
    private fun updateCover(messageId: Long, change: (AgentMessage) -> AgentMessage) {
        _messages.update { list -> list.map { m -> if (m.id == messageId) change(m) else m } }
    }

    /**
     * Checks run in order: no submit running or locked, then the guide is cleared, then no cover
     * upload, a complete draft, confirmed acceptance points, and finally the draft-id claim. Only
     * after all of them does the submit step show running.
     */
    fun publishDraft(messageId: Long) {
        val actions = publishActions(_messages.value, messageId)
        if (actions.submitting || actions.confirmLocked) return
        putGuide(messageId, null)
        val message = _messages.value.firstOrNull { it.id == messageId } ?: return
        if (message.coverUploading) return
        val draft = message.draft ?: return
        if (!draft.isComplete) {
            append(AgentMessage(id = nextId++, fromUser = false, text = "还差地址、时间或预算，补全后再发布。"))
            return
        }
        if (acceptanceGateBlocks(draft)) return
        // A draft id is published at most once at a time.
        if (draft.draftId.isNotBlank() && !publishedDraftIds.add(draft.draftId)) return
        markSubmit(messageId, "running")
        viewModelScope.launch {
            // A failed category load or a non-zero code yields an empty list. If listingRequest
            // then returns null, the claim is released and the submit step removed.
            val categories = try {
                val response = marketApi.getCategories()
                if (response.code == 0) response.data ?: emptyList() else emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            val request = listingRequest(draft, categories, message.coverUrl)
            if (request == null) {
                publishedDraftIds.remove(draft.draftId)
                clearSubmit(messageId)
                // The row offers manual publishing but no retry, since re-sending the prompt would
                // not load categories.
                _failure.value = AgentFailure(categoryCopy, showManual = true, showRetry = false)
                return@launch
            }
            try {
                // The lock covers both the write-back and createListing, so no commitDraft
                // write-back can run between the saved-generation check and the creation.
                val response = draftWrites.withLock {
                    // Unsaved user edits are written back before the listing is created.
                    val saved = savedDraftGeneration[draft.draftId] ?: 0L
                    if (draft.editGeneration > saved && !persistDraft(draft)) {
                        publishedDraftIds.remove(draft.draftId)
                        clearSubmit(messageId)
                        putGuide(messageId, PublishGuide(writeBackCopy, GuideKind.ERROR), null)
                        // Returning from inside withLock still releases the mutex.
                        return@launch
                    }
                    marketApi.createListing(request, draft.draftId)
                }
                // Code 0 keeps the id claimed, so the card stays read-only. 1007 is handled as a
                // moderation rejection, with its reasons decoded from data. Any other code
                // releases the id and shows a guide, recording CREATE when that guide asks for the
                // commitment so confirmCommitment can resume.
                when (response.code) {
                    0 -> {
                        markSubmit(messageId, "done")
                        _rejection.value = null
                        putGuide(messageId, null)
                        // The saved generation is dropped, since this card takes no more
                        // write-backs.
                        savedDraftGeneration.remove(draft.draftId)
                        appendPublished(messageId, draft, response.data)
                    }
                    1007 -> {
                        publishedDraftIds.remove(draft.draftId)
                        markSubmit(messageId, "failed")
                        putGuide(messageId, null)
                        _rejection.value = ContentRejection(
                            ErrorMessages.messageFor(1007, response.message),
                            decodeReasons(response.data),
                        )
                    }
                    else -> {
                        publishedDraftIds.remove(draft.draftId)
                        markSubmit(messageId, "failed")
                        val guide = publishGuideFor(response.code, response.message)
                            ?: PublishGuide(ErrorMessages.messageFor(response.code, response.message), GuideKind.ERROR)
                        putGuide(messageId, guide, if (guide.kind == GuideKind.COMMITMENT) PendingTrade.CREATE else null)
                    }
                }
            } catch (e: Exception) {
                // A thrown call releases the claim, marks the step failed and puts a network error
                // guide on the card.
                publishedDraftIds.remove(draft.draftId)
                markSubmit(messageId, "failed")
                putGuide(messageId, PublishGuide("网络异常，请稍后重试", GuideKind.ERROR), null)
            }
        }
    }

    /**
     * Builds the result card from the decoded listing. Service type, time and address come from
     * the draft, and the price unit does too when the listing has none. Undecodable data or an id
     * of 0 falls back to the plain text reply.
     */
    private fun appendPublished(messageId: Long, draft: PublishDraft, data: JsonElement?) {
        val listing = data?.let {
            runCatching { RetrofitClient.json.decodeFromJsonElement(Listing.serializer(), it) }.getOrNull()
        }
        if (listing != null && listing.id > 0L) {
            val result = PublishResultUi(
                listing.id,
                listing.title,
                listing.status,
                draft.serviceType,
                listing.priceCents,
                listing.priceUnit ?: draft.priceUnit,
                draft.time.text,
                draft.address ?: "",
            )
            append(AgentMessage(id = nextId++, fromUser = false, text = "", result = result))
            return
        }
        append(AgentMessage(id = nextId++, fromUser = false, text = publishedFallback))
    }

    /** Restores a thread once, only into an empty transcript. */
    fun restoreIfNeeded(selectedThreadId: String? = null) {
        // Does nothing if a restore already happened, is running, or the transcript has content.
        // Only an explicitly chosen thread switches to Loading, which blocks sends until the
        // finally block resets it.
        if (restored || restoring || _messages.value.isNotEmpty()) return
        restoring = true
        if (selectedThreadId != null) {
            _selectedThreadState.value = SelectedThreadState.Loading
        }
        viewModelScope.launch {
            try {
                restoreThread(selectedThreadId)
            } finally {
                // A Failed thread keeps its retry row; every other outcome leaves the chat Ready.
                if (_selectedThreadState.value == SelectedThreadState.Loading) {
                    _selectedThreadState.value = SelectedThreadState.Ready
                }
            }
        }
    }

    private suspend fun restoreThread(selectedThreadId: String?) {
        try {
            try {
                val foregroundThread = selectedThreadId
                // With no chosen thread, this falls back to the last thread saved in sessionPrefs.
                val targetThread = foregroundThread ?: sessionPrefs.lastThread()
                // restoring is checked here because a send may have cancelled the restore before
                // this coroutine ran.
                if (targetThread.isNullOrBlank() || !restoring || _messages.value.isNotEmpty()) {
                    return
                }
                val response = agentThreadApi.messages(targetThread)
                val data = response.data
                // A reply for a different thread id counts as a failed read. Only a chosen thread
                // reports Failed; a background restore just gives up.
                if (response.code != 0 || data == null || data.threadId != targetThread) {
                    if (foregroundThread != null) {
                        _selectedThreadState.value = SelectedThreadState.Failed(
                            if (response.code == 0) {
                                "未能读取这段聊天"
                            } else {
                                ErrorMessages.messageFor(response.code, response.message)
                            },
                        )
                    }
                    return
                }
                // Checked again after the network call, because the user may have sent a message
                // while it was in flight. The live turn is then kept and the fetched transcript
                // discarded.
                if (!restoring || _messages.value.isNotEmpty()) {
                    return
                }
                // The thread is adopted before the list is built, so later sends continue it.
                threadId = data.threadId
                savedState["activeThread"] = data.threadId
                val restored = buildList {
                    data.messages.forEach { message ->
                        // Only the leading yyyy-MM-dd part of the timestamp is kept.
                        val createdOn = message.createdAt?.take(10)?.let {
                            runCatching { LocalDate.parse(it) }.getOrNull()
                        }
                        // Roles other than user and assistant are skipped, as are assistant
                        // messages with blank content.
                        when (message.role) {
                            "user" -> add(
                                AgentMessage(
                                    id = nextId++,
                                    fromUser = true,
                                    text = message.content,
                                    attachments = message.attachments,
                                    day = createdOn,
                                ),
                            )
                            "assistant" -> if (!message.content.isBlank()) {
                                add(
                                    AgentMessage(
                                        id = nextId++,
                                        fromUser = false,
                                        text = message.content,
                                        day = createdOn,
                                    ),
                                )
                            }
                        }
                    }
                    // A stored draft becomes one card placed after the messages. If it fails to
                    // decode, the failure is swallowed and no card is added.
                    data.draft?.let { wire ->
                        runCatching {
                            val json = RetrofitClient.json
                            val decoded = json.decodeFromJsonElement<PublishDraftWire>(wire)
                            val id = nextId++
                            val draft = decoded.toPublishDraft()
                            add(AgentMessage(id = id, fromUser = false, text = "", draft = draft))
                        }
                    }
                    // Restored results carry only the listing id and status; refreshResults fills
                    // in the title afterwards.
                    data.results.orEmpty().forEach { timelineResult ->
                        add(
                            AgentMessage(
                                id = nextId++,
                                fromUser = false,
                                text = "",
                                result = PublishResultUi(
                                    listingId = timelineResult.listingId,
                                    title = "",
                                    status = timelineResult.status,
                                    serviceType = "",
                                    priceCents = null,
                                    priceUnit = null,
                                    timeText = "",
                                    address = "",
                                ),
                            ),
                        )
                    }
                }
                // The transcript is replaced only if it is still empty, and result cards are
                // refreshed only then.
                if (_messages.value.isEmpty() && restored.isNotEmpty()) {
                    _messages.value = restored
                    refreshResults()
                }
                // A chosen thread is set Ready and becomes the remembered last thread; a
                // background restore leaves sessionPrefs unchanged.
                if (selectedThreadId != null) {
                    _selectedThreadState.value = SelectedThreadState.Ready
                    sessionPrefs.saveLastThread(data.threadId)
                }
            } catch (error: CancellationException) {
                throw error
            } catch (_: Exception) {
                // A network failure on a chosen thread is reported only if no thread has been
                // adopted yet.
                if (selectedThreadId != null && threadId == null) {
                    _selectedThreadState.value = SelectedThreadState.Failed("网络异常，请稍后重试")
                }
            }
        } finally {
            // A Failed outcome leaves restored false, so restoreIfNeeded can try again. Every
            // other outcome marks the restore as done, including giving up and cancellation.
            restored = _selectedThreadState.value !is SelectedThreadState.Failed
            restoring = false
        }
    }

    /** Reloads title and status of every published listing shown in the transcript. */
    fun refreshResults() {
        // Fetches each result's listing one at a time; a failure or a non-zero code leaves that
        // card unchanged. The cards are listed at launch and each update matches by message id, so
        // a card that has vanished meanwhile is simply skipped.
        val ids = _messages.value.mapNotNull { it.result?.listingId }
        if (ids.isEmpty()) return
        viewModelScope.launch {
            for (message in _messages.value.filter { it.result != null }) {
                val result = message.result ?: continue
                val response = runCatching { marketApi.getListing(result.listingId) }.getOrNull()
                val listing = response?.takeIf { it.code == 0 }?.data ?: continue
                _messages.update { list ->
                    list.map { m ->
                        val current = m.result
                        if (m.id == message.id && current != null) {
                            m.copy(result = current.copy(title = listing.title, status = listing.status))
                        } else {
                            m
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the rejection panel and leaves the card open for edits.
     */
    fun editAfterRejection() {
        _rejection.value = null
    }

    /**
     * Closes the rejection panel and hides the card.
     */
    fun discardRejection(messageId: Long) {
        _rejection.value = null
        dismissDraft(messageId)
    }

    /**
     * Uses the same card gates as publishDraft, except the submitting or locked check and the
     * draft-id claim. No submit step is shown; manualReviewBusy reports progress instead.
     */
    fun submitManualReview(messageId: Long) {
        val message = _messages.value.firstOrNull { it.id == messageId } ?: return
        if (message.coverUploading) return
        val draft = message.draft ?: return
        if (!draft.isComplete) {
            append(AgentMessage(id = nextId++, fromUser = false, text = "还差地址、时间或预算，补全后再发布。"))
            return
        }
        if (acceptanceGateBlocks(draft)) return
        viewModelScope.launch {
            _manualReviewBusy.value = true
            try {
                val categories = try {
                    marketApi.getCategories().data ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
                // When no request can be built, the coroutine ends with no notice; only the busy
                // flag is cleared, in finally.
                val request = listingRequest(draft, categories, message.coverUrl) ?: return@launch
                try {
                    val response = marketApi.submitListingManualReview(request, draft.draftId)
                    if (response.code == 0) {
                        _rejection.value = null
                        dismissDraft(messageId)
                        append(AgentMessage(id = nextId++, fromUser = false, text = "已提交人工审核"))
                        return@launch
                    }
                    val guide = publishGuideFor(response.code, response.message)
                    // Only a guide that is not an ERROR goes onto the card; an ERROR guide, or no
                    // guide, becomes a transient notice. A commitment guide records MANUAL so
                    // confirmCommitment resumes this path.
                    if (guide != null && guide.kind != GuideKind.ERROR) {
                        putGuide(messageId, guide, if (guide.kind == GuideKind.COMMITMENT) PendingTrade.MANUAL else null)
                    } else {
                        _notices.tryEmit(ErrorMessages.messageFor(response.code, response.message))
                    }
                } catch (e: Exception) {
                    _notices.tryEmit("网络异常，请稍后重试")
                }
            } finally {
                _manualReviewBusy.value = false
            }
        }
    }

    /**
     * The turn is registered as open and not quiet before streaming, so analyzing turns true until
     * visible output arrives. Attachment ids are read from the user message, not the staging list.
     */
    private fun launchTurn(text: String, userMessageId: Long) {
        viewModelScope.launch {
            openTurns.add(userMessageId)
            quietTurns.remove(userMessageId)
            refreshAnalyzing()
            try {
                val attachmentIds = _messages.value.firstOrNull { it.id == userMessageId }?.attachments?.map { it.id }.orEmpty()
                val turn = streamOnViewModel(
                    AgentChatRequest(
                        message = text,
                        threadId = threadId,
                        action = "chat",
                        attachmentIds = attachmentIds,
                    ),
                    onEvent = { event -> applyLive(event, fromWriteBack = false, userMessageId) },
                )
                // An AuthExpired event anywhere in the events takes priority. Example: a completed
                // stream whose only delta is one of the two filtered strings is not substantive,
                // so it shows TRANSPORT.
                when (turn) {
                    is AgentTurn.Failed -> showFailure(turn.kind, userMessageId)
                    is AgentTurn.Completed -> {
                        if (turn.events.any { it is AgentSseEvent.AuthExpired }) {
                            showFailure(AgentFailureKind.UNAUTHORIZED, userMessageId)
                        } else if (!hasSubstantive(turn.events)) {
                            // A completed stream with no substantive reply is
                            // surfaced, not left to stall silently.
                            showFailure(AgentFailureKind.TRANSPORT, userMessageId)
                        } else if (turn.failedAfterPartial) {
                            // Output arrived before the stream was cut.
                            showFailure(AgentFailureKind.TRANSPORT, userMessageId)
                        }
                    }
                }
            } finally {
                // Clearing the streaming entry makes the next turn start a new bubble; that bubble
                // keeps the turn's steps as its trace. Confirmations still pending when the turn
                // ends are closed.
                openTurns.remove(userMessageId)
                quietTurns.remove(userMessageId)
                streamingAssistantByTurn.remove(userMessageId)?.let { replyId -> keepTrace(replyId, userMessageId) }
                closeConfirmations(userMessageId)
                refreshAnalyzing()
            }
        }
    }

    /**
     * coroutineScope does not return until every launched handler has finished, so callers see the
     * turn result only after all its events have been applied.
     */
    private suspend fun streamOnViewModel(
        request: AgentChatRequest,
        onEvent: (AgentSseEvent) -> Unit,
    ): AgentTurn = coroutineScope {
        // Events are applied on this scope, in arrival order.
        agentChat.stream(request, onEvent = { event -> launch { onEvent(event) } })
    }

    /** Producer side of [collectStreamOnViewModel]: streams the turn into [events], then closes it. */
    internal suspend fun produceStreamEvents(
        request: AgentChatRequest,
        events: Channel<AgentSseEvent>,
    ): AgentTurn = try {
        // Closing the channel in finally lets a consumer's loop end whether the stream completes
        // or throws.
        agentChat.stream(request) { event -> events.trySend(event) }
    } finally {
        events.close()
    }

    private fun refreshAnalyzing() {
        // Example: openTurns {5, 7} with quietTurns {5} is analyzing. Once 7 is quiet too, or
        // removed when its turn ends, it is not.
        _analyzing.value = openTurns.any { it !in quietTurns }
    }

    // Marks the turn as answered so it no longer counts as analyzing.
    private fun quietTurn(userMessageId: Long?) {
        userMessageId ?: return
        quietTurns.add(userMessageId)
        refreshAnalyzing()
    }

    /**
     * Front filter for live events. An auth expiry closes the turn's pending confirmations and
     * shows the failure, and nothing else is done. Empty deltas and the two exact strings listed
     * are dropped, so they neither quiet the turn nor reach the transcript. A real delta or a card
     * quiets the turn before applyEvents renders it.
     */
    private fun applyLive(event: AgentSseEvent, fromWriteBack: Boolean = false, turnUserId: Long? = null) {
        if (event is AgentSseEvent.AuthExpired) {
            turnUserId?.let { closeConfirmations(it) }
            showFailure(AgentFailureKind.UNAUTHORIZED, turnUserId)
            return
        }
        if (event is AgentSseEvent.Delta) {
            val text = event.text.trim()
            if (text.isEmpty() ||
                text == "正在理解你的发单需求…" ||
                text == "AI 助手升级维护中，暂不可用，请稍后再试"
            ) return
            quietTurn(turnUserId)
        }
        if (event is AgentSseEvent.PublishDraft) quietTurn(turnUserId)
        applyEvents(listOf(event), fromWriteBack, turnUserId)
    }

    /**
     * Uses the same delta filter as applyLive. A card or a confirmation request also counts as a
     * substantive reply.
     */
    private fun hasSubstantive(events: List<AgentSseEvent>) = events.any {
        when (it) {
            is AgentSseEvent.Delta -> {
                val text = it.text.trim()
                text.isNotEmpty() &&
                    text != "正在理解你的发单需求…" &&
                    text != "AI 助手升级维护中，暂不可用，请稍后再试"
            }
            is AgentSseEvent.PublishDraft, is AgentSseEvent.ConfirmRequest -> true
            else -> false
        }
    }

    /** Any non-complete terminal failure is shown once in the composer's failure row. */
    private fun showFailure(kind: AgentFailureKind, userMessageId: Long?) {
        // Running steps of the turn are marked failed first. For TRANSPORT, showRetry needs an
        // unused retry, no attachments on the prompt and no confirmation card tied to the turn; a
        // turn that raised a confirmation and then dropped offers manual publishing only.
        userMessageId?.let { failRunning(it) }
        val userText = _messages.value.firstOrNull { userMessageId != null && it.id == userMessageId }
        val hasAttachments = userText?.attachments?.isNotEmpty() == true
        val hasPending = userMessageId != null && _messages.value.any { it.confirmation?.userMessageId == userMessageId }
        _failure.value = when (kind) {
            // The row offers manual publishing, but no retry.
            AgentFailureKind.DISABLED -> AgentFailure(
                "AI 助手升级维护中，暂不可用，请稍后再试",
                showManual = true,
                showRetry = false,
            )
            AgentFailureKind.UNAUTHORIZED -> AgentFailure("登录已失效，请重新登录", showManual = false, showRetry = false)
            AgentFailureKind.TRANSPORT -> AgentFailure(
                if (hasAttachments) {
                    "附件消息未完成。如需重试，请重新选择附件上传并发送。"
                } else {
                    "这次没连上助手。"
                },
                showManual = true,
                showRetry = !retriedThisTurn && !hasAttachments && !hasPending,
            )
        }
    }

    /** Map service stream events onto the transcript, in order. */
    private fun applyEvents(events: List<AgentSseEvent>, fromWriteBack: Boolean = false, turnUserId: Long? = null) {
        // Events are handled one by one in list order; Ignored events and blank deltas change
        // nothing.
        for (event in events) {
            when (event) {
                is AgentSseEvent.Delta -> if (event.text.isNotBlank()) {
                    appendOrAccumulateDelta(event.text, turnUserId)
                }
                is AgentSseEvent.Done -> {
                    // A Done with a thread id adopts that id for later sends and stores it in
                    // savedState and sessionPrefs; pending confirmations of the turn are closed at
                    // that point. A blank id changes nothing.
                    if (event.threadId.isNotBlank()) {
                        turnUserId?.let { closeConfirmations(it) }
                        threadId = event.threadId
                        savedState["activeThread"] = event.threadId
                        viewModelScope.launch {
                            sessionPrefs.saveLastThread(event.threadId)
                        }
                    }
                }
                is AgentSseEvent.PublishDraft -> {
                    // A card whose draft id is already shown is updated in place and un-dismissed.
                    // Otherwise a new bubble with the card is appended, its text falling back from
                    // summary to title to a fixed label.
                    val draft = event.wire.toPublishDraft()
                    val existingIdx = _messages.value.indexOfFirst { it.draft?.draftId == draft.draftId }
                    if (existingIdx >= 0) {
                        val old = _messages.value[existingIdx].draft
                        val generation = pendingWriteGeneration[draft.draftId]
                        // Example: a write-back sent at generation 3 while the user has already
                        // edited to 4 gets its echo ignored. In every other case the local
                        // generation is carried over, so a service update never moves it back.
                        val next = if (fromWriteBack && generation != null && old != null && old.editGeneration > generation) {
                            // A newer user edit exists; a stale echo never replaces its content.
                            old.copy(dismissed = false)
                        } else {
                            draft.copy(
                                dismissed = false,
                                editGeneration = old?.editGeneration ?: 0L,
                            )
                        }
                        _messages.update { list -> list.mapIndexed { i, m -> if (i == existingIdx) m.copy(draft = next) else m } }
                    } else {
                        val id = nextId++
                        append(AgentMessage(id = id, fromUser = false, text = draft.summary ?: draft.title ?: "确认这单", draft = draft))
                    }
                    // A write-back has no turn id, so the owning user message is found from the
                    // card's position through ownerUserId; that message's receipt is collapsed if
                    // idle.
                    val targetUserId = if (fromWriteBack) {
                        _messages.value.firstOrNull { it.draft?.draftId == draft.draftId }?.let { ownerUserId(_messages.value, it.id) }
                    } else {
                        turnUserId
                    }
                    targetUserId?.let { collapseThinking(it) }
                }
                is AgentSseEvent.Step -> turnUserId?.let {
                    // Steps, tool calls and confirmation requests without a turn id are dropped,
                    // because they attach to the user message of a turn.
                    applyServerStep(it, AgentStep(event.id, event.title, event.status, event.timestamp))
                }
                is AgentSseEvent.ToolCall -> turnUserId?.let {
                    applyServerStep(it, AgentStep("tool:${event.id}", "工具 · ${event.name}", if (event.completed) "done" else "running", ""))
                }
                is AgentSseEvent.ConfirmRequest -> turnUserId?.let { addConfirmation(it, event) }
                is AgentSseEvent.AuthExpired ->
                    // A 401 inside a stream body is the same one-session failure
                    // as a transport-level 401.
                    showFailure(AgentFailureKind.UNAUTHORIZED, turnUserId)
                is AgentSseEvent.Ignored -> Unit
            }
        }
    }
    /**
     * Appends a text delta. Consecutive deltas on the same turn merge into ONE
     * AI text bubble so accumulating token fragments read as a single reply.
     * A bubble that carries a deal card is never a merge target — text after a
     * card is a new reply, not a continuation.
     */
    private fun appendOrAccumulateDelta(piece: String, turnUserId: Long?) {
        // Looks up the bubble this turn is streaming into. A delta merges only while that bubble
        // still exists as an assistant bubble without a card; otherwise the stale entry is dropped
        // and a new bubble starts. Example: deltas "Hel" and "lo" on one turn give one bubble
        // "Hello"; after addConfirmation drops the entry, the next delta starts a new bubble.
        // Without a turn id, each delta gets its own bubble.
        val streamingId = turnUserId?.let { streamingAssistantByTurn[it] }
        if (streamingId != null) {
            val merged = _messages.value.any { it.id == streamingId && it.draft == null && !it.fromUser }
            if (merged) {
                _messages.update { list ->
                    val idx = list.indexOfFirst { it.id == streamingId && it.draft == null && !it.fromUser }
                    if (idx < 0) return@update list
                    list.mapIndexed { i, m -> if (i == idx) m.copy(text = m.text + piece) else m }
                }
                return
            }
            turnUserId?.let { streamingAssistantByTurn.remove(it) }
        }
        val id = nextId++
        turnUserId?.let { streamingAssistantByTurn[it] = id }
        append(AgentMessage(id = id, fromUser = false, text = piece))
    }

    /**
     * User-message ids of turns whose stream is still running.
     */
    private val openTurns = mutableSetOf<Long>()
    /**
     * Open turns that have already shown a real delta or a card, or raised a confirmation, and so
     * no longer count as analyzing.
     */
    private val quietTurns = mutableSetOf<Long>()
    /**
     * Turn id mapped to the assistant bubble that receives its deltas; launchTurn's finally block
     * uses it to copy the turn's trace onto that bubble.
     */
    private val streamingAssistantByTurn = mutableMapOf<Long, Long>()
    /**
     * Draft id mapped to the generation that persistDraft is writing back right now.
     */
    private val pendingWriteGeneration = mutableMapOf<String, Long>()
    /**
     * Draft id mapped to the last generation the service confirmed; publishDraft writes back first
     * when the card is newer.
     */
    private val savedDraftGeneration = mutableMapOf<String, Long>()
    /**
     * Serialises write-backs and the write-back-then-create step of publishing.
     */
    private val draftWrites = Mutex()
    /**
     * Confirmation message id mapped to its expiry timer; removed when the timer fires, a decision
     * is sent, or the turn closes its confirmations.
     */
    private val confirmationExpiryJobs = mutableMapOf<Long, Job>()

    /**
     * A token already on a card is ignored. A new card also ends the current streaming bubble, so
     * text after it starts a fresh bubble.
     */
    private fun addConfirmation(userMessageId: Long, request: AgentSseEvent.ConfirmRequest) {
        if (_messages.value.any { it.confirmation?.request?.token == request.token }) return
        // A human decision is an acceptable completion of analysis; its remaining
        // delay is not an upstream stall.
        quietTurn(userMessageId)
        streamingAssistantByTurn.remove(userMessageId)
        val id = nextId++
        append(AgentMessage(id = id, fromUser = false, text = "", confirmation = AgentConfirmation(request, userMessageId)))
        // Closes the card once its token lapses.
        confirmationExpiryJobs[id] = viewModelScope.launch { addConfirmationExpiry(request, id) }
    }

    private suspend fun addConfirmationExpiry(request: AgentSseEvent.ConfirmRequest, id: Long) {
        delay(request.expiresIn * 1000)
        // expiresIn is in seconds, so 30 waits 30000 ms. Only a still-PENDING confirmation becomes
        // EXPIRED; a card already SENDING keeps its status.
        changeConfirmation(
            messageId = id,
            expected = AgentConfirmationStatus.PENDING,
            next = AgentConfirmationStatus.EXPIRED,
        )
        // The entry is removed after firing, so a later cancel does not target a finished job.
        confirmationExpiryJobs.remove(id)
    }

    /**
     * PENDING moves to SENDING before the call, so a second tap is ignored, and the expiry timer
     * is cancelled. SENDING becomes APPROVED or REJECTED only when the reply has code 0, a run id
     * and an echo of this same decision; any other reply or a thrown call gives FAILED.
     */
    fun respondToConfirmation(messageId: Long, approve: Boolean) {
        val current = _messages.value.firstOrNull { it.id == messageId }?.confirmation ?: return
        if (current.status != AgentConfirmationStatus.PENDING) return
        changeConfirmation(messageId, AgentConfirmationStatus.PENDING, AgentConfirmationStatus.SENDING)
        confirmationExpiryJobs.remove(messageId)?.cancel()
        val decision = if (approve) "approve" else "reject"
        viewModelScope.launch {
            val result = try {
                val response = confirmApi.confirm(AgentConfirmDecisionRequest(current.request.token, decision))
                val data = response.data
                if (response.code != 0 || data == null || data.runId.isBlank() || data.decision != decision) {
                    AgentConfirmationStatus.FAILED
                } else if (approve) AgentConfirmationStatus.APPROVED else AgentConfirmationStatus.REJECTED
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                AgentConfirmationStatus.FAILED
            }
            changeConfirmation(messageId, AgentConfirmationStatus.SENDING, result)
        }
    }

    /**
     * Compare-and-set on a card's status: the change applies only while the status still equals
     * expected, so a late timer or a turn end cannot overwrite a decision already made.
     */
    private fun changeConfirmation(
        messageId: Long,
        expected: AgentConfirmationStatus,
        next: AgentConfirmationStatus,
    ) {
        _messages.update { list ->
            list.map { message ->
                val confirmation = message.confirmation
                if (message.id == messageId && confirmation?.status == expected) {
                    message.copy(confirmation = confirmation.copy(status = next))
                } else {
                    message
                }
            }
        }
    }

    /**
     * Only PENDING cards become CLOSED; a card that is SENDING finishes through its own call.
     */
    private fun closeConfirmations(userMessageId: Long) {
        _messages.value
            .filter { it.confirmation?.userMessageId == userMessageId }
            .forEach { message ->
                confirmationExpiryJobs.remove(message.id)?.cancel()
                changeConfirmation(message.id, AgentConfirmationStatus.PENDING, AgentConfirmationStatus.CLOSED)
            }
    }

    /**
     * Appends to the end, so transcript order is the order in which appends happen.
     */
    private fun append(message: AgentMessage) = _messages.update { it + message }

    /** Copies the steps and tool calls of a turn onto the reply that answered it. */
    private fun keepTrace(replyId: Long, userMessageId: Long) {
        // Takes the steps from the user message's receipt; when there are none, the reply gets no
        // trace.
        val steps = _messages.value.firstOrNull { it.id == userMessageId }?.thinking?.steps.orEmpty()
        if (steps.isEmpty()) return
        _messages.update { list -> list.map { m -> if (m.id == replyId) m.copy(agentTrace = steps) else m } }
    }

    /** A bubble's text went to the clipboard; the notice confirms it. */
    fun recordCopy(messageId: Long) {
        // Emits the notice only if the message still exists.
        if (_messages.value.none { it.id == messageId }) return
        _notices.tryEmit("已复制")
    }

    /** Applies a user edit to a hosted signup card; a submitted card accepts no edits. */
    fun updateHostedSignupDraft(messageId: Long, draft: AgentHostedSignupDraft) {
        // Replaces the whole signup draft, but only on a card that has one and is not submitted
        // yet.
        _messages.update { list ->
            list.map { m ->
                val current = m.hostedSignupDraft
                if (m.id == messageId && current != null && !current.submitted) m.copy(hostedSignupDraft = draft) else m
            }
        }
    }

    /**
     * Hands the signup to the assistant as a user turn, which carries it out in the conversation;
     * the card then shows its feedback once.
     */
    fun confirmHostedSignup(messageId: Long) {
        val draft = _messages.value.firstOrNull { it.id == messageId }?.hostedSignupDraft ?: return
        // The same gates as a typed send, so the turn is never dropped after the card is marked.
        if (draft.submitted || _queuedText.value != null || _selectedThreadState.value != SelectedThreadState.Ready) return
        // The card is marked submitted with pending feedback before the send. The prompt carries
        // the title, plus the trimmed note when it is not empty.
        _messages.update { list ->
            list.map { m ->
                if (m.id == messageId) m.copy(hostedSignupDraft = draft.copy(submitted = true, feedbackPending = true)) else m
            }
        }
        val note = draft.note.trim()
        onUserMessage(if (note.isEmpty()) "帮我报名：${draft.title}" else "帮我报名：${draft.title}。留言：$note")
    }

    /**
     * Clears the feedback flag so the card shows its feedback only once.
     */
    fun consumeHostedSignupFeedback(messageId: Long) {
        _messages.update { list ->
            list.map { m ->
                val current = m.hostedSignupDraft
                if (m.id == messageId && current != null) m.copy(hostedSignupDraft = current.copy(feedbackPending = false)) else m
            }
        }
    }

    // -- streaming receipt folded into the live thinking --

    /** Toggles the live-thinking row of a message. */
    fun onThinkingHeaderClick(messageId: Long) {
        // Messages without a receipt are left as they are; toggleThinkingState flips the receipt's
        // state.
        _messages.update { list ->
            list.map { m ->
                val thinking = m.thinking ?: return@map m
                if (m.id != messageId) return@map m
                m.copy(thinking = toggleThinkingState(thinking))
            }
        }
    }

    /**
     * Folds one parsed service stream receipt onto the owning user message's
     * thinking receipt.
     */
    private fun applyServerStep(userMessageId: Long, step: AgentStep) {
        // Steps apply only to user messages, since receipts live on the message that started the
        // turn.
        _messages.update { list ->
            list.map { m ->
                if (m.id != userMessageId || !m.fromUser) return@map m
                m.copy(thinking = reduceThinking(m.thinking, step))
            }
        }
    }

    /**
     * Collapses the receipt only as far as collapseThinkingIfIdle allows; messages without one are
     * untouched.
     */
    private fun collapseThinking(userMessageId: Long) {
        _messages.update { list ->
            list.map { m ->
                val thinking = m.thinking ?: return@map m
                if (m.id != userMessageId) return@map m
                m.copy(thinking = collapseThinkingIfIdle(thinking))
            }
        }
    }

    /**
     * Uses the same lookup as the submit step: the message that submitTargetIndex picks for the
     * card counts as the owner only if it is a user message.
     */
    private fun ownerUserId(messages: List<AgentMessage>, cardId: Long): Long? {
        val cardIndex = submitTargetIndex(messages, cardId).takeIf { it >= 0 } ?: return null
        val owner = messages[cardIndex]
        return owner.id.takeIf { owner.fromUser }
    }

    /**
     * Example: steps [plan running, submit done] become [submit done], collapsed, with the user's
     * collapse choice reset. With no submit step the receipt is dropped.
     */
    private fun thinkingKeepingSubmit(thinking: AgentThinking?): AgentThinking? {
        val kept = thinking?.steps?.filter { it.id == "submit" }.orEmpty()
        if (kept.isEmpty()) return null
        val state = thinking ?: return null
        return state.copy(
            steps = kept,
            expanded = kept.any { it.status == "running" },
            userCollapsed = false,
        )
    }

    /**
     * Null data or a payload that does not decode gives an empty reason list, and the rejection is
     * still shown.
     */
    private fun decodeReasons(data: JsonElement?): List<ModerationReason> {
        if (data == null) return emptyList()
        return runCatching {
            RetrofitClient.json.decodeFromJsonElement(ContentRejectedData.serializer(), data).reasons
        }.getOrDefault(emptyList())
    }

    // Marks the still-running steps of the failed turn as failed.
    private fun failRunning(userMessageId: Long) {
        // Only the failed turn's user message is changed; failRunningSteps decides which steps
        // count as running.
        _messages.update { list ->
            list.map { m ->
                val thinking = m.thinking ?: return@map m
                if (m.id != userMessageId) return@map m
                m.copy(thinking = failRunningSteps(thinking))
            }
        }
    }
}
