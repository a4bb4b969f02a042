/*
 * Backs an activity group chat screen: it loads the latest chat snapshot, jumps to a chosen
 * message through a separate context snapshot, pages participants, loads a participant profile,
 * sends friend requests and posts messages. Results reach the UI through StateFlows for the user
 * id, timeline, profile and sending flag, while one-shot texts go through the notices SharedFlow.
 * Refreshes are serialized by a mutex, and each jump is tagged with an increasing focus sequence
 * so a stale jump cannot clear the loading flag of a newer one. A successful send returns to the
 * latest view and then refreshes.
 */
package com.rennolix.app.feature.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.rennolix.app.core.network.ActivityChatApi
import com.rennolix.app.core.network.ActivityChatMentionsRead
import com.rennolix.app.core.network.ActivityChatParticipantPage
import com.rennolix.app.core.network.ActivityChatPostRequest
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.feature.friend.CreateFriendRequest
import com.rennolix.app.feature.friend.FriendApi
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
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

@HiltViewModel
class ActivityChatViewModel @Inject constructor(
    private val chatApi: ActivityChatApi,
    private val apiService: ApiService,
    private val friendApi: FriendApi,
) : ViewModel() {
    /**
     * Zero means the current user is not yet known; ensureIdentity fetches only while the id is
     * not positive.
     */
    private val _myUserId = MutableStateFlow(0L)
    val myUserId: StateFlow<Long> = _myUserId.asStateFlow()
    private val _timeline = MutableStateFlow(ActivityChatTimeline())
    internal val timeline: StateFlow<ActivityChatTimeline> = _timeline.asStateFlow()
    private val refreshMutex = Mutex()
    private val _profile = MutableStateFlow(ActivityChatProfileState())
    internal val profile: StateFlow<ActivityChatProfileState> = _profile.asStateFlow()
    private val _sending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = _sending.asStateFlow()
    /**
     * With four extra buffer slots tryEmit can queue notices without suspending; once the buffer
     * is full tryEmit returns false and that notice is dropped.
     */
    private val _notices = MutableSharedFlow<String>(extraBufferCapacity = 4)
    val notices: SharedFlow<String> = _notices.asSharedFlow()
    /**
     * Kept so overlapping refreshes do not start a second identity request while one is still
     * active.
     */
    private var identityRequest: Job? = null
    /**
     * Highest mention position the server has accepted; requests at or below it skip the network.
     */
    private var readThrough = 0L
    /**
     * Remembers the last id given to openInitialMessage, so repeating the same id does nothing.
     */
    private var initialTarget: Long? = null
    private var jumpRequest: Job? = null
    /**
     * Incremented by every jumpToMessage and showLatest; a jump compares its own sequence with
     * this value when it finishes.
     */
    private var focusSequence = 0L

    /**
     * Fire-and-forget: returns at once when the id is known or a request is running. A failure
     * leaves the id at zero, and the next refresh calls this again.
     */
    private fun ensureIdentity() {
        if (_myUserId.value > 0L || identityRequest?.isActive == true) return
        identityRequest = viewModelScope.launch {
            try {
                val response = apiService.getMe()
                if (response.code == 0) {
                    response.data?.let { identity -> _myUserId.value = identity.id }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The identity stays unknown until the next refresh retries.
            }
        }
    }

    fun load(publicId: String) {
        viewModelScope.launch {
            refresh(publicId)
        }
    }

    internal fun openInitialMessage(publicId: String, messageId: Long) {
        if (initialTarget == messageId) return
        initialTarget = messageId
        jumpToMessage(publicId, messageId)
    }

    /**
     * Holds the mutex so refreshes from load and send apply their responses one at a time. A blank
     * server message falls back to the default text.
     */
    suspend fun refresh(publicId: String) {
        refreshMutex.withLock {
            ensureIdentity()
            try {
                val response = chatApi.messages(publicId)
                val chat = response.data
                if (response.code == 0 && chat != null) {
                    _timeline.update { state ->
                        if (chat.roomStatus == "CLOSED") {
                            ActivityChatTimeline(latest = chat)
                        } else {
                            state.copy(latest = chat, loadError = null)
                        }
                    }
                } else {
                    reportLoadError(response.message.ifBlank { "群聊暂时打不开" })
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                reportLoadError("群聊暂时打不开，请检查网络")
            }
        }
    }

    /**
     * Records the error only while room is null; once a room is shown, a failed refresh leaves the
     * state unchanged.
     */
    private fun reportLoadError(message: String) {
        _timeline.update { state ->
            if (state.room == null) state.copy(loadError = message) else state
        }
    }

    /**
     * Cancels any earlier jump first. If the message is already in the shown room or the latest
     * snapshot, focus is set without a request; if it is only in latest, context is cleared so the
     * latest view shows it.
     */
    internal fun jumpToMessage(publicId: String, messageId: Long) {
        jumpRequest?.cancel()
        val current = _timeline.value
        val inShownRoom = current.room?.messages.orEmpty().any { it.id == messageId }
        val inLatest = current.latest?.messages.orEmpty().any { it.id == messageId }
        // Example: jump A takes sequence 1, then jump B takes 2; when A finishes, 2 differs from
        // 1, so A does not clear loadingTarget that B still owns.
        val focus = ActivityChatFocus(messageId, ++focusSequence)
        if (inShownRoom || inLatest) {
            _timeline.update { state ->
                state.copy(
                    context = if (inShownRoom) state.context else null,
                    focus = focus,
                    loadingTarget = false,
                    failedTarget = null,
                )
            }
            return
        }
        _timeline.update { state ->
            state.copy(loadingTarget = true, failedTarget = null)
        }
        jumpRequest = viewModelScope.launch {
            try {
                val response = chatApi.context(publicId, messageId)
                val chat = response.data
                // A successful response that does not contain the target message is treated as a
                // failure.
                if (response.code == 0 && chat != null &&
                    chat.messages.any { it.id == messageId }
                ) {
                    _timeline.update { state ->
                        if (state.latest?.roomStatus != "CLOSED") {
                            state.copy(context = chat, focus = focus)
                        } else {
                            state
                        }
                    }
                } else {
                    _timeline.update { state ->
                        state.copy(failedTarget = messageId)
                    }
                    // The server message is used only for a non-zero code with non-blank text;
                    // otherwise the default text is emitted.
                    _notices.tryEmit(
                        response.message.takeIf { response.code != 0 && it.isNotBlank() } ?: "原消息不可用",
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _timeline.update { state ->
                    state.copy(failedTarget = messageId)
                }
                _notices.tryEmit("定位消息失败，请检查网络")
            } finally {
                // Only the most recent jump may clear the loading flag.
                if (focusSequence == focus.sequence) {
                    _timeline.update { state -> state.copy(loadingTarget = false) }
                }
            }
        }
    }

    /**
     * Bumping the sequence first means a jump still finishing will not touch loadingTarget after
     * this reset.
     */
    internal fun showLatest() {
        focusSequence++
        jumpRequest?.cancel()
        _timeline.update {
            it.copy(context = null, focus = null, loadingTarget = false, failedTarget = null)
        }
    }

    /**
     * Example: with readThrough at 120, a call for 100 returns true at once; a successful call for
     * 150 raises it to 150. maxOf keeps a smaller call that finishes later from lowering it.
     * Failure returns false and leaves readThrough unchanged.
     */
    internal suspend fun markMentionsRead(publicId: String, through: Long): Boolean {
        if (through <= readThrough) return true
        return try {
            val response = chatApi.markMentionsRead(
                publicId,
                ActivityChatMentionsRead(through),
            )
            if (response.code == 0) {
                readThrough = maxOf(readThrough, through)
                true
            } else {
                false
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A null query is sent as an empty string. A non-zero code or missing data throws
     * IllegalStateException carrying the server message, and network exceptions reach the caller
     * unchanged.
     */
    internal suspend fun participants(
        publicId: String,
        query: String?,
        beforeId: Long?,
    ): ActivityChatParticipantPage {
        val response = chatApi.participants(publicId, query.orEmpty(), beforeId = beforeId)
        return response.data?.takeIf { response.code == 0 } ?: error(response.message)
    }

    /**
     * Starts from a fresh loading state for userId, dropping the previous profile. Each update
     * checks userId, so a slow response for a user opened earlier cannot overwrite the one now
     * shown.
     */
    internal suspend fun loadProfile(publicId: String, userId: Long) {
        _profile.value = ActivityChatProfileState(userId = userId, loading = true)
        try {
            val response = chatApi.participant(publicId, userId)
            val profile = response.data?.takeIf { response.code == 0 }
            _profile.update { state ->
                if (state.userId == userId) {
                    state.copy(
                        loading = false,
                        profile = profile,
                        error = if (profile == null) response.message.ifBlank { "资料暂时不可用" } else null,
                    )
                } else {
                    state
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _profile.update { state ->
                if (state.userId == userId) {
                    state.copy(loading = false, error = "资料加载失败，请检查网络")
                } else {
                    state
                }
            }
        }
    }

    /**
     * Does nothing unless the loaded profile belongs to userId, allows a request and no request is
     * already sending.
     */
    internal fun requestFriend(publicId: String, userId: Long) {
        val current = _profile.value
        val target = current.profile
            ?.takeIf { it.userId == userId && it.canRequestFriend && !current.sending }
            ?: return
        _profile.value = current.copy(sending = true, error = null)
        viewModelScope.launch {
            try {
                val response = friendApi.createRequest(
                    CreateFriendRequest(
                        targetUserId = target.userId,
                        source = "GROUP_CHAT",
                        activityPublicId = publicId,
                    ),
                )
                if (response.code != 0) {
                    profileRequestFailed(
                        userId,
                        response.message.ifBlank { "好友申请发送失败" },
                    )
                } else {
                    // loadProfile replaces the whole profile state, so sent is set after it
                    // returns, and only if the same user is still shown.
                    if (_profile.value.userId == userId) {
                        loadProfile(publicId, userId)
                    }
                    _profile.update { state -> if (state.userId == userId) state.copy(sent = true) else state }
                    _notices.tryEmit("好友申请已发送")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                profileRequestFailed(userId, "好友申请发送失败，请检查网络")
            }
        }
    }

    /**
     * Ends the sending state with an error, but only if the profile shown still belongs to userId.
     */
    private fun profileRequestFailed(userId: Long, message: String) {
        _profile.update { state ->
            if (state.userId == userId) {
                state.copy(sending = false, error = message)
            } else {
                state
            }
        }
    }

    /**
     * Ignored when the content is empty or a send is in flight.
     */
    internal fun send(
        publicId: String,
        body: ActivityChatPostRequest,
        onSent: () -> Unit = {},
    ) {
        if (body.content.isEmpty() || _sending.value) return
        _sending.value = true
        viewModelScope.launch {
            try {
                val response = chatApi.post(publicId, body)
                if (response.code == 0) {
                    onSent()
                    showLatest()
                    // Runs inside the same coroutine, so sending stays true until this refresh
                    // completes.
                    refresh(publicId)
                } else {
                    _notices.tryEmit(response.message.ifBlank { "发送失败，请重试" })
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _notices.tryEmit("发送失败，请检查网络")
            } finally {
                // Cleared in finally, so failure or cancellation also re-enables sending.
                _sending.value = false
            }
        }
    }
}
