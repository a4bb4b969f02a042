/*
 * Holds the chat state for one signed-in account: the session list, one message thread per
 * session, friend search and share-card flows, and a UiState flow for the screen. connect stores
 * the network APIs once and starts connectAccountSession. switchAccount cancels every job started
 * through launchAccount, wipes threads and sessions, resets UiState, and then refreshes. Most
 * calls capture accountKey before suspending and drop their result if the key has changed by the
 * time the reply arrives. Outgoing messages wait in a thread's pending list until merge sees the
 * server copy with the same client id.
 */
package com.rennolix.app.feature.chat

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.ChatSessionApi
import com.rennolix.app.core.network.DirectMessageItem
import com.rennolix.app.core.network.DirectMessageRead
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.RequestAccount
import com.rennolix.app.core.network.UserProfile
import com.rennolix.app.core.network.UserSearchHit
import com.rennolix.app.feature.friend.CreateFriendRequest
import com.rennolix.app.feature.friend.FriendApi
import com.rennolix.app.feature.friend.FriendCard
import com.rennolix.app.feature.friend.FriendRequestItem
import com.rennolix.app.feature.friend.FriendSearchQuery
import com.rennolix.app.feature.friend.ShareCard
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** 私信会话、消息、好友搜索与名片分享的状态层；所有请求都绑定当前账号，切换账号时整体重置。 */
class ChatViewModel : ViewModel() {
    /**
     * Key of the current account, or null when signed out. Request code captures it before
     * awaiting and compares it afterwards.
     */
    private var accountKey: String? = null
    /**
     * Its parent is viewModelScope's Job, so clearing the view model also cancels it. Being a
     * SupervisorJob, one failed child does not cancel its siblings. switchAccount replaces it,
     * which cancels all work from the previous account at once.
     */
    private var accountJob = SupervisorJob(viewModelScope.coroutineContext[Job])
    /**
     * The in-flight session refresh. refreshSessions hands it back instead of starting a duplicate
     * while it is still active.
     */
    private var sessionsJob: Job? = null
    /**
     * Non-null once connect has run. This makes later connect calls no-ops.
     */
    private var accountObserver: Job? = null
    /**
     * The three API fields stay null until connect. Most methods return early or post a
     * network-error notice while they are null.
     */
    private var friendApi: FriendApi? = null
    private var apiService: ApiService? = null
    private var chatSessionApi: ChatSessionApi? = null
    /**
     * Compose snapshot list, so UI reading it recomposes on change. It is emptied on every account
     * switch.
     */
    val sessions = androidx.compose.runtime.mutableStateListOf<ChatSession>()
    /**
     * Per-session message state keyed by session id. thread() creates entries lazily.
     */
    private val threads = androidx.compose.runtime.mutableStateMapOf<String, DmThread>()

    /**
     * sessionsLoading defaults to true so the session list shows as loading until the first
     * account decision arrives.
     */
    data class UiState(
        val contacts: List<FriendCard> = emptyList(),
        val incoming: List<FriendRequestItem> = emptyList(),
        val searching: Boolean = false,
        val searchHit: UserSearchHit? = null,
        val searchMiss: Boolean = false,
        val sharePreview: ShareCard? = null,
        val busy: Boolean = false,
        val notice: String? = null,
        val sessionsLoading: Boolean = true,
        val sessionsError: String? = null,
        val accountSession: String? = null,
        val accountObserved: Boolean = false,
        val myProfile: UserProfile? = null,
    )
    /**
     * Internal rather than private, which lets code elsewhere in the module that receives this
     * view model update the state.
     */
    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()


    /**
     * The account observer runs in viewModelScope, not accountJob, so it survives account switches
     * and keeps feeding new keys.
     */
    fun connect(graph: ChatGraphEntryPoint) {
        if (accountObserver != null) return
        friendApi = graph.friendApi()
        apiService = graph.apiService()
        chatSessionApi = graph.chatSessionApi()
        accountObserver = viewModelScope.launch {
            connectAccountSession(graph, this@ChatViewModel)
        }
    }

    internal fun switchAccount(key: String?) {
        // Skips repeats of the same key, but only after the first switch has run. The first call
        // always passes because accountObserved starts false, even when the key is null.
        if (key == accountKey && _uiState.value.accountObserved) return
        // Cancelling first stops pending sends and polls of the old account. Any reply already in
        // flight is still rejected by its accountKey check.
        accountJob.cancel()
        accountJob = SupervisorJob(viewModelScope.coroutineContext[Job])
        clearThreads()
        sessions.clear()
        // Dropped so refreshSessions below starts a new job under the new accountJob.
        sessionsJob = null
        accountKey = key
        // Resets all UI fields. For example, key "A" gives sessionsLoading = true and triggers a
        // refresh, while null gives sessionsLoading = false and no request.
        _uiState.value = UiState(sessionsLoading = key != null, accountSession = key, accountObserved = true)
        if (key != null) refresh()
    }

    private fun clearThreads() {
        // Deletes the local photo and voice files of unsent messages before dropping them, so
        // nothing is left on disk.
        threads.values.forEach { thread ->
            thread.pending.forEach { it.file?.delete() }
            thread.pending.clear()
            thread.messages.clear()
        }
        threads.clear()
    }

    override fun onCleared() {
        clearThreads()
        super.onCleared()
    }

    /**
     * Every launch through here is a child of the current accountJob, so switchAccount cancels it.
     */
    private fun launchAccount(block: suspend CoroutineScope.() -> Unit): Job =
        CoroutineScope(viewModelScope.coroutineContext + accountJob).launch(block = block)

    internal suspend fun loadMyProfile() {
        // The key is read before the request so a reply for an earlier account is ignored. Any
        // failure leaves myProfile unchanged.
        val key = accountKey ?: return
        val api = apiService ?: return
        try {
            val response = api.getMe(RequestAccount(key))
            if (accountKey == key && response.code == 0) {
                _uiState.update { it.copy(myProfile = response.data) }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // 资料加载失败时保留原状态。
        }
    }

    fun session(id: String): ChatSession? = sessions.firstOrNull { it.id == id }
    /**
     * Creates an empty DmThread on first access, so even a lookup adds a map entry.
     */
    internal fun thread(sessionId: String): DmThread = threads.getOrPut(sessionId) { DmThread() }

    internal fun messagesFor(session: ChatSession): androidx.compose.runtime.snapshots.SnapshotStateList<DmMessage> =
        thread(session.id).messages

    fun loadOlder(session: ChatSession) {
        // nextBefore is null until a first page sets it, and null again when the server reports no
        // older messages. In both cases nothing is loaded.
        val api = chatSessionApi ?: return
        val thread = thread(session.id)
        val cursor = thread.nextBefore ?: return
        val key = accountKey ?: return
        // The loading flag keeps a second older-page request from starting while one is running.
        // finally always clears it, including on cancellation and account change.
        if (thread.loading) return
        thread.loading = true
        launchAccount {
            try {
                val response = api.messages(session.id, before = cursor, after = null, account = RequestAccount(key))
                val page = response.data
                if (accountKey != key) return@launchAccount
                if (response.code != 0 || page == null) {
                    thread.error = ErrorMessages.messageFor(response.code, response.message)
                    return@launchAccount
                }
                merge(thread, session, page.list)
                thread.nextBefore = page.nextBeforeId
                // Read marks only move forward. An older page reporting a smaller id cannot pull
                // them back.
                thread.peerReadThrough = maxOf(thread.peerReadThrough, page.peerReadThroughId)
                thread.readThrough = maxOf(thread.readThrough, page.readThroughId)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                if (accountKey == key) thread.error = "网络异常，请稍后重试"
            } finally {
                thread.loading = false
            }
        }
    }

    /** 拉取 after 游标之后的消息并合并；已有游标时连续翻页，直到没有更多。 */
    suspend fun pollMessages(session: ChatSession) {
        // A null after cursor marks the initial load: one page, which also seeds nextBefore for
        // loadOlder. Later calls are incremental and loop while hasMore is set. For example, with
        // after = 100 and a page of ids 101..150 with hasMore, after becomes 150 and another page
        // is fetched.
        val api = chatSessionApi ?: return
        val thread = thread(session.id)
        val key = accountKey ?: return
        if (thread.after == null) thread.loading = true
        try {
            while (true) {
                val response = api.messages(session.id, after = thread.after, account = RequestAccount(key))
                if (accountKey != key) break
                val page = response.data
                if (response.code != 0 || page == null) {
                    thread.error = ErrorMessages.messageFor(response.code, response.message)
                    break
                }
                val incremental = thread.after != null
                merge(thread, session, page.list)
                // The last item's id is taken as the newest, so pages are expected oldest first.
                // An empty first page sets after to 0, which makes the next poll incremental.
                thread.after = maxOf(thread.after ?: 0L, page.list.lastOrNull()?.id ?: 0L)
                if (!incremental) thread.nextBefore = page.nextBeforeId
                thread.peerReadThrough = maxOf(thread.peerReadThrough, page.peerReadThroughId)
                thread.readThrough = maxOf(thread.readThrough, page.readThroughId)
                thread.error = null
                if (!incremental || !page.hasMore) break
                // Stops on an empty page even if hasMore says otherwise, since after would not
                // advance and the loop would repeat the same request.
                if (page.list.isEmpty()) break
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            if (accountKey == key) thread.error = "网络异常，请稍后重试"
        } finally {
            thread.loading = false
        }
    }

    suspend fun markRead(session: ChatSession, through: Long) {
        // Only sends when through is beyond the known mark. The mark is then set from the server's
        // answer, not from through, and a silent session refresh follows without being awaited.
        val api = chatSessionApi ?: return
        val key = accountKey ?: return
        val thread = thread(session.id)
        if (through <= thread.readThrough) return
        try {
            val response = api.read(session.id, DirectMessageRead(through), RequestAccount(key))
            val advanced = response.data
            if (accountKey == key && response.code == 0 && advanced != null) {
                thread.readThrough = maxOf(thread.readThrough, advanced)
                refreshSessions(silent = true)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            // Read-state synchronization is non-blocking. Messages remain usable.
        }
    }

    suspend fun mediaUrl(sessionId: String, messageId: Long): String? {
        val key = accountKey ?: return null
        val api = chatSessionApi ?: return null
        return try {
            val response = api.media(sessionId, messageId, RequestAccount(key))
            response.data?.url?.takeIf { response.code == 0 && accountKey == key && it.startsWith("https://") }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            null
        }
    }

    fun send(sessionId: String, text: String) {
        val body = text.trim()
        if (body.isEmpty()) return
        enqueue(sessionId, DmPending(type = "TEXT", content = body))
    }

    /** 按商品发起私聊咨询，成功时返回会话 ID。 */
    suspend fun startInquiry(listingId: Long): Result<String> {
        // Success needs code 0, an unchanged account and a non-blank session id. Every other
        // outcome becomes a failure carrying a user-facing message.
        val key = accountKey ?: return Result.failure(IllegalStateException(
            "\u8bf7\u767b\u5f55\u540e\u54a8\u8be2",
        ))
        val api = chatSessionApi
            ?: return Result.failure(IllegalStateException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"))
        return try {
            val response = api.inquiry(listingId, RequestAccount(key))
            val sessionId = response.data?.sessionId
            if (accountKey == key && response.code == 0 && !sessionId.isNullOrBlank()) {
                Result.success(sessionId)
            } else Result.failure(IllegalStateException(
                ErrorMessages.messageFor(response.code, response.message),
            ))
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            Result.failure(IllegalStateException("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5"))
        }
    }

    /**
     * The file is handed over to the view model. It is deleted when the server confirms the
     * message, when it is discarded, or when enqueue cannot send.
     */
    fun sendPhoto(sessionId: String, file: java.io.File) {
        enqueue(sessionId, DmPending(type = "PHOTO", file = file))
    }

    fun sendVoice(sessionId: String, seconds: Int, path: String, transcript: String?) {
        enqueue(
            sessionId,
            DmPending(type = "VOICE", file = java.io.File(path), seconds = seconds, transcript = transcript),
        )
    }

    /** 按同一 clientId 重发一条发送失败的本地消息。 */
    fun retry(sessionId: String, clientId: String) {
        // Only failed items (error set) can be retried. enqueue replaces the old entry by clientId
        // instead of adding a duplicate.
        val thread = thread(sessionId)
        val pending = thread.pending.firstOrNull { it.clientId == clientId && it.error != null } ?: return
        enqueue(sessionId, pending)
    }

    /** 放弃一条发送失败的本地消息。 */
    fun discard(sessionId: String, clientId: String) {
        val thread = thread(sessionId)
        // Also deletes the attached local file. Items still sending cannot be discarded.
        val pending = thread.pending.firstOrNull { it.clientId == clientId && it.error != null } ?: return
        thread.pending.remove(pending)
        pending.file?.delete()
    }

    private fun enqueue(sessionId: String, item: DmPending) {
        val session = session(sessionId)
        val api = chatSessionApi
        val key = accountKey
        // Without a known session, API or account the item is dropped and its file deleted, so
        // nothing is queued that could never be sent.
        if (session == null || api == null || key == null) {
            item.file?.delete()
            return
        }
        val thread = thread(sessionId)
        // Removing by clientId first means a retry swaps the failed entry for a fresh copy with
        // error cleared.
        thread.pending.removeAll { it.clientId == item.clientId }
        thread.pending.add(item.copy(error = null))
        launchAccount { enqueueDm(item, api, sessionId, key, thread, this@ChatViewModel, session) }
    }

    // 按 id 去重并入服务端消息，移除已被服务端确认的本地待发消息，最后按 id 排序。
    internal fun merge(thread: DmThread, session: ChatSession, items: List<DirectMessageItem>) {
        // Merges server messages, skipping ids already shown. For example, existing ids {5, 7} and
        // incoming 6 and 7 give 5, 6, 7. An incoming own message whose clientMessageId matches a
        // pending item removes that pending item and its file.
        val seen = thread.messages.mapTo(mutableSetOf()) { it.id }
        items.forEach { item ->
            thread.pending.firstOrNull { it.clientId == item.clientMessageId && item.senderUserId != session.peerUserId }
                ?.let { pending ->
                    thread.pending.remove(pending)
                    pending.file?.delete()
                }
            if (seen.add(item.id)) {
                thread.messages.add(
                    DmMessage(
                        id = item.id,
                        fromMe = item.senderUserId != session.peerUserId,
                        text = item.content,
                        voice = if (item.type == "VOICE") DmVoicePayload(item.seconds ?: 0, item.transcript) else null,
                        photo = item.type == "PHOTO",
                        sticker = if (item.type == "STICKER") item.content else null,
                    ),
                )
            }
        }
        // Sorting by id keeps older pages, which are merged after newer ones, in place.
        if (thread.messages.size > 1) {
            thread.messages.sortBy { it.id }
        }
    }

    /**
     * Called after the UI shows a notice so the same notice does not fire twice.
     */
    fun consumeNotice() { _uiState.update { it.copy(notice = null) } }

    /** 清掉搜索中状态与上次的搜索结果。 */
    fun clearSearch() {
        _uiState.update { it.copy(searching = false, searchHit = null, searchMiss = false) }
    }

    fun refresh() {
        // Sessions refresh even without friendApi. Friends are only refreshed when it is set.
        refreshSessions()
        val api = friendApi ?: return
        launchAccount { refreshFriends(api, this@ChatViewModel) }
    }

    fun refreshSessions(silent: Boolean = false): Job? {
        // When not connected, the loading flag is cleared so the list does not spin forever. When
        // signed out, it returns null and leaves state alone.
        val api = chatSessionApi ?: run {
            _uiState.update { it.copy(sessionsLoading = false, sessionsError = null) }
            return null
        }
        val key = accountKey ?: return null
        // Concurrent callers share the running job. The caller can join the returned Job to await
        // completion.
        if (sessionsJob?.isActive == true) return sessionsJob
        // A silent refresh skips the loading indicator, as markRead uses it.
        if (!silent) _uiState.update { it.copy(sessionsLoading = true, sessionsError = null) }
        sessionsJob = launchAccount { refreshSessions(api, key, this@ChatViewModel) }
        return sessionsJob
    }

    fun search(raw: String) {
        val kind = FriendSearchQuery.classify(raw)
        when (kind) {
            // Empty input only posts a notice. Non-exact input also clears the previous hit, so a
            // stale result cannot be added.
            FriendSearchQuery.Kind.Empty -> _uiState.update { it.copy(notice = "请输入完整手机号或完整账号") }
            FriendSearchQuery.Kind.NotExact -> _uiState.update {
                it.copy(searchHit = null, searchMiss = false, notice = "只支持完整手机号或完整账号，不支持模糊搜索")
            }
            is FriendSearchQuery.Kind.Phone, is FriendSearchQuery.Kind.Account -> {
                // The inner when repeats the match so kind.query can be read. Its else branch is
                // never reached here.
                val query = when (kind) {
                    is FriendSearchQuery.Kind.Phone -> kind.query
                    is FriendSearchQuery.Kind.Account -> kind.query
                    else -> return
                }
                val api = apiService ?: run {
                    _uiState.update { it.copy(notice = "网络异常，请稍后重试") }
                    return
                }
                launchAccount {
                    _uiState.update { it.copy(searching = true, searchHit = null, searchMiss = false) }
                    try {
                        val response = api.searchUser(query)
                        // searchMiss is true only when the server answers code 0 with no user. An
                        // error code leaves it false and posts the mapped message instead.
                        _uiState.update {
                            it.copy(
                                searching = false,
                                searchHit = response.data,
                                searchMiss = response.code == 0 && response.data == null,
                                notice = if (response.code == 0) null else ErrorMessages.messageFor(response.code, response.message),
                            )
                        }
                    } catch (e: CancellationException) {
                        throw e
                    } catch (_: Exception) {
                        _uiState.update { it.copy(searching = false, notice = "网络异常，请稍后重试") }
                    }
                }
            }
        }
    }

    /** 按用户本轮输入重新分类，来源字段永远不来自缓存结果。 */
    fun addFromSearch(raw: String) {
        val api = friendApi ?: run {
            _uiState.update { it.copy(notice = "网络异常，请稍后重试") }
            return
        }
        // Does nothing without a current hit or when the new input is not a phone number or
        // account. The source and query come from this input, while only the target id comes from
        // the hit.
        val hit = _uiState.value.searchHit ?: return
        val kind = FriendSearchQuery.classify(raw)
        val source = FriendSearchQuery.sourceOf(kind) ?: return
        val query = when (kind) {
            is FriendSearchQuery.Kind.Phone -> kind.query
            is FriendSearchQuery.Kind.Account -> kind.query
            else -> return
        }
        launchAccount {
            _uiState.update { it.copy(busy = true) }
            try {
                val response = api.createRequest(CreateFriendRequest(hit.userId, source, query))
                _uiState.update {
                    it.copy(busy = false, notice = if (response.code == 0) "已发送好友申请" else ErrorMessages.messageFor(response.code, response.message))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _uiState.update { it.copy(busy = false, notice = "网络异常，请稍后重试") }
            }
        }
    }

    fun openShare(token: String) {
        val api = friendApi ?: run {
            _uiState.update { it.copy(notice = "网络异常，请稍后重试") }
            return
        }
        launchAccount {
            // The previous preview is cleared first so an earlier card cannot stay on screen
            // during a new lookup.
            _uiState.update { it.copy(busy = true, sharePreview = null) }
            try {
                val response = api.previewShare(token)
                _uiState.update {
                    it.copy(busy = false, sharePreview = response.data, notice = if (response.code == 0) null else ErrorMessages.messageFor(response.code, response.message))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _uiState.update { it.copy(busy = false, notice = "网络异常，请稍后重试") }
            }
        }
    }

    /** 确认名片后按分享令牌发送好友申请；预览本身不会发送申请。 */
    fun addFromShare() {
        val api = friendApi ?: run {
            _uiState.update { it.copy(notice = "网络异常，请稍后重试") }
            return
        }
        // Needs a loaded preview. Its token and subject user are sent with source "SHARE", and the
        // success notice names the card's owner.
        val preview = _uiState.value.sharePreview ?: return
        launchAccount {
            _uiState.update { it.copy(busy = true) }
            try {
                val response = api.createRequest(
                    CreateFriendRequest(
                        targetUserId = preview.subjectUserId,
                        source = "SHARE",
                        shareToken = preview.token,
                    ),
                )
                _uiState.update {
                    it.copy(busy = false, notice = if (response.code == 0) "已发送好友申请。对方将看到：通过${preview.ownerName}的名片分享" else ErrorMessages.messageFor(response.code, response.message))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                _uiState.update { it.copy(busy = false, notice = "网络异常，请稍后重试") }
            }
        }
    }

    fun decide(id: Long, accept: Boolean) {
        val api = friendApi ?: run {
            _uiState.update { it.copy(notice = "网络异常，请稍后重试") }
            return
        }
        // Runs under accountJob, so an account switch cancels a pending decision.
        launchAccount { decideFriendRequest(accept, api, id, this@ChatViewModel) }
    }

    fun shareFriend(userId: Long, onReady: (String) -> Unit) {
        val api = friendApi ?: run {
            _uiState.update { it.copy(notice = "网络异常，请稍后重试") }
            return
        }
        // onReady receives the result from shareFriend, which runs under accountJob and is dropped
        // on an account switch.
        launchAccount { shareFriend(api, userId, onReady, this@ChatViewModel) }
    }
}
