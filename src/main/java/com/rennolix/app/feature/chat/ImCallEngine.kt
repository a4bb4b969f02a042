/*
 * Runs one private-message call from invite or incoming ring, through a media room session, to its
 * end, and publishes the stage and each UI toggle as a StateFlow. On the caller side a coroutine
 * polls the server each second until the callee answers. On the callee side the engine waits for
 * acceptIncoming or rejectIncoming. Both sides then go through join, which checks credentials and
 * enters the media room. Media callbacks, the heartbeat, the ring timer and an eight-second
 * connection watchdog all read and write the shared stage and join flags. The finish helpers,
 * hangup and dispose stop the heartbeat and watchdog and exit media before the stage turns to
 * Ended.
 */
package com.rennolix.app.feature.chat

import android.content.Context
import com.rennolix.app.core.network.ImCallApi
import dagger.hilt.android.EntryPointAccessors
import android.view.View
import android.view.ViewGroup
import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ImCallAnswerRequest
import com.rennolix.app.core.network.ImCallEndRequest
import com.rennolix.app.core.network.ImCallHeartbeatRequest
import com.rennolix.app.core.network.ImCallIncoming
import com.rennolix.app.core.network.ImCallSession
import com.rennolix.app.core.network.ImUserSig
import com.rennolix.app.core.network.RequestAccount
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Gets the call API from the application's Hilt entry point and returns null instead of throwing
 * when the lookup fails.
 */
fun imCallApiOrNull(context: Context): ImCallApi? {
    return runCatching {
        EntryPointAccessors.fromApplication(context.applicationContext, ImCallGraph::class.java).imCallApi()
    }.getOrNull()
}

/** 私信通话状态机。 */
class ImCallEngine(
    internal val api: ImCallApi,
    private val media: TrtcMedia,
    internal val account: RequestAccount? = null,
) {
    /**
     * SupervisorJob lets one child coroutine fail without cancelling its siblings, and
     * Main.immediate starts a launch at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var callSessionId: String? = null
    private var role: CallRole = CallRole.CALLER
    private var mode: CallMode = CallMode.Audio
    /**
     * Holds the peer's user id as a string and is set in join; media callbacks for any other user
     * id are ignored.
     */
    private var expectedPeer: String? = null
    /**
     * maybeConnected moves to InCall only when both flags are true and the stage is still Joining.
     */
    private var localJoined = false
    private var remoteJoined = false
    private var ringTimeoutJob: Job? = null
    internal var signalingJob: Job? = null
    private var heartbeatJob: Job? = null
    private var connectionJob: Job? = null

    internal val _stage = MutableStateFlow<ImCallStage>(ImCallStage.Idle)
    val stage: StateFlow<ImCallStage> = _stage.asStateFlow()
    private val _muted = MutableStateFlow(false)
    val muted: StateFlow<Boolean> = _muted.asStateFlow()
    private val _localVideoEnabled = MutableStateFlow(true)
    val localVideoEnabled: StateFlow<Boolean> = _localVideoEnabled.asStateFlow()
    private val _peerUserId = MutableStateFlow<String?>(null)
    val peerUserId: StateFlow<String?> = _peerUserId.asStateFlow()
    private val _canRecordOrder = MutableStateFlow(false)
    val canRecordOrder: StateFlow<Boolean> = _canRecordOrder.asStateFlow()

    private val mediaListener = object : TrtcMedia.Listener {
        override fun onEnterRoom(result: Int) {
            val id = callSessionId ?: return
            // Drops callbacks that arrive before join or after the call has ended.
            if (_stage.value !is ImCallStage.Joining && _stage.value !is ImCallStage.InCall) return
            if (result >= 0) {
                // The flag makes sure a repeated entry report doesn't start a second heartbeat.
                if (!localJoined) { localJoined = true; startHeartbeat(id) }
                maybeConnected(id)
            } else failMedia(id, "无法连上通话服务（待密钥或网络不可用）")
        }

        override fun onPeerEnter(userId: String) {
            val id = callSessionId ?: return
            // A peer only counts while the stage is Joining, so an entry after InCall changes
            // nothing.
            if (userId != expectedPeer || _stage.value !is ImCallStage.Joining) return
            _peerUserId.value = userId
            remoteJoined = true
            maybeConnected(id)
        }

        override fun onPeerLeave(userId: String) {
            val id = callSessionId ?: return
            if (userId != expectedPeer) return
            // If the peer leaves while the stage is still Joining, only the flag is cleared, and
            // the connection watchdog decides the outcome.
            remoteJoined = false
            if (_stage.value is ImCallStage.InCall) finish(id, "HANGUP", "对方已挂断")
        }
    }

    /**
     * Both enter callbacks call this, and whichever arrives second completes the call. For
     * example, the peer enters first and sets remoteJoined, then onEnterRoom sets localJoined, the
     * watchdog is cancelled and the stage becomes InCall.
     */
    private fun maybeConnected(id: String) {
        if (localJoined && remoteJoined && _stage.value is ImCallStage.Joining) {
            connectionJob?.cancel()
            _stage.value = ImCallStage.InCall(id, currentRoomId(), System.currentTimeMillis())
        }
    }

    /** 呼叫方：发起邀请并轮询会话状态，对方接听后进房。 */
    fun startAsCaller(context: OrderCallContext) {
        // Ignores a start while any call is active or has ended; only Idle is accepted.
        if (_stage.value !is ImCallStage.Idle) return
        role = CallRole.CALLER
        mode = context.mode
        callSessionId = context.callSessionId
        _stage.value = ImCallStage.Preparing("正在建立通话…")
        signalingJob = scope.launch {
            // When fetchUserSig returns null it has already set ConfigMissing or Ended.
            val credential = fetchUserSig() ?: return@launch
            val type = if (mode == CallMode.Video) "VIDEO" else "AUDIO"
            var invited = take(request { inviteCallee(context, type) }, "发起通话失败，请稍后重试") ?: return@launch
            if (invited.callStatus == "RINGING") {
                // The ring window is 45 seconds, the same value as
                // ImCallRules.RING_TIMEOUT_SECONDS. An invite at 1,000,000 ms gets a deadline of
                // 1,045,000 ms.
                val deadline = System.currentTimeMillis() + 45_000L
                _stage.value = ImCallStage.Inviting(invited.callSessionId, invited.roomId, deadline)
                armRingTimeout(invited.callSessionId, deadline)
                // The loop also stops when the ring timer or hangup moves the stage away from
                // Inviting.
                while (isActive && _stage.value is ImCallStage.Inviting) {
                    val updated = request { fetchCallStatus(invited.callSessionId) }
                    // A null result means the request threw, and it is retried next second. A
                    // reply with a nonzero code ends the call at once.
                    if (updated != null && updated.code != 0) {
                        finish(invited.callSessionId, "MEDIA_FAILED", updated.message.ifBlank { "通话不可用" })
                        return@launch
                    }
                    val latest = updated?.data
                    // Any status other than RINGING ends polling and is handled by the when below.
                    if (latest != null && latest.callStatus != "RINGING") { invited = latest; break }
                    delay(1_000L)
                }
            }
            // Cancels the ring timer so it can't end a call that was answered just before the
            // deadline.
            ringTimeoutJob?.cancel()
            // If the invite itself came back with a status other than RINGING, polling was skipped
            // and that status is handled here directly.
            when (invited.callStatus) {
                "IN_CALL" -> join(credential, invited)
                "ENDED" -> finishFromServer(invited)
                else -> finish(invited.callSessionId, "MEDIA_FAILED", "无法确认通话状态")
            }
        }
    }

    /** 被叫方：记录来电，等待用户接听或拒接。 */
    fun startAsCallee(invite: ImCallIncoming) {
        if (_stage.value !is ImCallStage.Idle) return
        role = CallRole.CALLEE
        mode = if (invite.mode == "VIDEO") CallMode.Video else CallMode.Audio
        callSessionId = invite.callSessionId
        // Uses the same 45-second window as the caller side.
        val deadline = System.currentTimeMillis() + 45_000L
        _stage.value = ImCallStage.Incoming(invite, deadline)
        armRingTimeout(invite.callSessionId, deadline)
    }

    fun acceptIncoming() {
        val incoming = _stage.value as? ImCallStage.Incoming ?: return
        ringTimeoutJob?.cancel()
        // The room id is 0 until join replaces this stage with the session's real room, so
        // currentRoomId reports 0 in the meantime.
        _stage.value = ImCallStage.Joining(incoming.invite.callSessionId, 0L)
        signalingJob = scope.launch {
            val credential = fetchUserSig()
            // Without a signature the call can't join, so the invite is rejected on the server.
            // The stage keeps whatever fetchUserSig set.
            if (credential == null) { request { api.answer(ImCallAnswerRequest(incoming.invite.callSessionId, "REJECT"), account) }; return@launch }
            val answered = take(request { api.answer(ImCallAnswerRequest(incoming.invite.callSessionId, "ACCEPT"), account) }, "接听失败，请稍后重试") ?: return@launch
            if (answered.callStatus == "IN_CALL") join(credential, answered) else finishFromServer(answered)
        }
    }

    fun rejectIncoming() {
        val incoming = _stage.value as? ImCallStage.Incoming ?: return
        ringTimeoutJob?.cancel()
        val id = incoming.invite.callSessionId
        // The reject is sent in the background and any failure is ignored. The stage turns Ended
        // right away.
        scope.launch { runCatching { api.answer(ImCallAnswerRequest(id, "REJECT"), account) } }
        _stage.value = ImCallStage.Ended("CALLEE_REJECT", "已拒接")
    }

    fun hangup() {
        val id = callSessionId
        // Jobs are cancelled first so polling or the heartbeat can't replace the Ended stage set
        // below. In Idle, Ended or ConfigMissing, only this cleanup runs.
        stopHeartbeat(); signalingJob?.cancel(); connectionJob?.cancel(); ringTimeoutJob?.cancel()
        media.exit()
        val stage = _stage.value
        when {
            stage is ImCallStage.Inviting -> {
                // Only the caller reports a cancel while the call is still ringing.
                if (role == CallRole.CALLER && id != null) scope.launch { runCatching { api.end(ImCallEndRequest(id, "CALLER_CANCEL"), account) } }
                _stage.value = ImCallStage.Ended("CALLER_CANCEL", "已取消")
            }
            stage is ImCallStage.Joining || stage is ImCallStage.InCall -> {
                if (id != null) scope.launch { runCatching { api.end(ImCallEndRequest(id, "HANGUP"), account) } }
                _stage.value = ImCallStage.Ended("HANGUP", "通话已结束")
            }
            stage is ImCallStage.Incoming -> rejectIncoming()
            // The caller is still fetching credentials or sending the invite, so the session is
            // cancelled through cancelCallerSession.
            stage is ImCallStage.Preparing -> {
                if (id != null) scope.launch { request { cancelCallerSession(id) } }
                _stage.value = ImCallStage.Ended("CALLER_CANCEL", "已取消")
            }
        }
    }

    fun setMuted(value: Boolean) { _muted.value = value; media.muteLocalAudio(value) }
    fun setLocalVideoEnabled(enabled: Boolean) {
        // Audio calls ignore this, so the flag stays true.
        if (mode != CallMode.Video) return
        _localVideoEnabled.value = enabled
        media.setLocalVideoEnabled(enabled)
    }
    fun createLocalPreviewView(context: Context): View = media.createLocalPreviewView(context)
    fun bindRemoteView(container: ViewGroup, userId: String) = media.bindRemoteView(container, userId)

    /**
     * Tears the engine down. With reportEnd false, the server is not told that an active call
     * ended.
     */
    fun dispose(reportEnd: Boolean = true) {
        stopHeartbeat(); ringTimeoutJob?.cancel(); media.exit()
        val id = callSessionId
        val stage = _stage.value
        if (reportEnd && id != null && (stage is ImCallStage.InCall || stage is ImCallStage.Joining || stage is ImCallStage.Inviting || stage is ImCallStage.Preparing)) {
            val reason = if (stage is ImCallStage.Inviting) "CALLER_CANCEL" else "HANGUP"
            // Uses a separate IO scope because scope is cancelled just below, which would also
            // cancel a request launched on it.
            CoroutineScope(Dispatchers.IO).launch { runCatching { api.end(ImCallEndRequest(id, reason), account) } }
        }
        scope.cancel(); _stage.value = ImCallStage.Idle
    }

    private suspend fun join(credential: ImUserSig, session: ImCallSession) {
        val id = session.callSessionId
        val roomId = session.roomId
        // Own and peer ids are chosen by role. A caller with callerUserId 42 needs
        // credential.userId "42" to pass the check below.
        val selfUserId = if (role == CallRole.CALLER) session.callerUserId else session.calleeUserId
        val peerUserId = if (role == CallRole.CALLER) session.calleeUserId else session.callerUserId
        val sdkAppId = credential.sdkAppId.toIntOrNull()
        if (sdkAppId == null || roomId <= 0L || peerUserId <= 0L || credential.userId != selfUserId.toString()) {
            failMedia(id, "通话身份或房间验证失败")
            return
        }
        // The Joining stage now carries the real room id, replacing the 0 set by acceptIncoming.
        _stage.value = ImCallStage.Joining(id, roomId)
        val token = try {
            val envelope = api.roomCredentials(ImCallHeartbeatRequest(id), account)
            envelope.takeIf { it.code == 0 }?.data
        } catch (exc: CancellationException) { throw exc } catch (_: Exception) { null }
        // The room credentials must name the same user, app and room as the signature, have a
        // positive lifetime and carry nonblank keys.
        if (token == null || token.userId != credential.userId || token.sdkAppId != credential.sdkAppId || token.roomId != roomId || token.expiresIn <= 0L || token.userSig.isBlank() || token.privateMapKey.isBlank()) {
            failMedia(id, "无法取得当前通话的房间凭证")
            return
        }
        // Set before entering the room so the listener can match the peer in its first callbacks.
        expectedPeer = peerUserId.toString()
        // Recording is offered only for order calls, where the caller is the PROVIDER or the
        // callee is the BUYER.
        _canRecordOrder.value = session.orderId != null && when (role) {
            CallRole.CALLER -> session.partyRole == "PROVIDER"
            CallRole.CALLEE -> session.partyRole == "BUYER"
        }
        // The connection watchdog fails the call if it is still Joining after 8 seconds.
        // maybeConnected cancels it on success.
        connectionJob = scope.launch {
            delay(8_000L)
            if (isActive && _stage.value is ImCallStage.Joining) failMedia(id, "通话连接失败")
        }
        // A RuntimeException from enter ends the call as MEDIA_FAILED, and failMedia also cancels
        // the watchdog.
        try {
            media.enter(sdkAppId, roomId, token.userId, token.userSig, token.privateMapKey, mode, mediaListener)
        } catch (_: RuntimeException) { failMedia(id, "无法连接通话服务") }
    }

    private suspend fun fetchUserSig(): ImUserSig? {
        val response = try { api.userSig(account) } catch (exc: CancellationException) { throw exc } catch (_: Exception) {
            _stage.value = ImCallStage.ConfigMissing("通话服务不可用，请稍后重试")
            return null
        }
        if (response.code == 0 && response.data != null) return response.data
        // Code 1009 means the service is not configured and gives ConfigMissing. Any other failure
        // gives Ended with reason SYSTEM.
        _stage.value = if (response.code == 1009) ImCallStage.ConfigMissing(response.message.ifBlank { "通话服务未配置（待密钥）" })
        else ImCallStage.Ended("SYSTEM", response.message.ifBlank { "无法获取通话凭证，请稍后重试" })
        return null
    }

    /**
     * A null response means request caught an exception. For example, code 5 with a blank message
     * gives Ended("SYSTEM", fallback).
     */
    private fun take(resp: ApiResponse<ImCallSession>?, fallback: String): ImCallSession? {
        val data = resp?.data
        if (resp?.code == 0 && data != null) return data
        _stage.value = ImCallStage.Ended("SYSTEM", resp?.message?.takeIf { it.isNotBlank() } ?: fallback)
        return null
    }

    /**
     * Sends the first heartbeat at once, then one every 20 seconds, the same value as
     * ImCallRules.HEARTBEAT_INTERVAL_SECONDS, for as long as the stage is Joining or InCall.
     */
    private fun startHeartbeat(callSessionId: String) {
        stopHeartbeat(); heartbeatJob = scope.launch {
            var first = true
            var lastFailure: ApiResponse<ImCallSession>? = null
            while (isActive && (_stage.value is ImCallStage.Joining || _stage.value is ImCallStage.InCall)) {
                if (!first) delay(20_000L)
                first = false
                val result = request { api.heartbeat(ImCallHeartbeatRequest(callSessionId), account) }
                // A null result from a network error keeps the loop running. A reply with a
                // nonzero code stops it and is kept for the check below.
                if (result != null && result.code != 0) { lastFailure = result; break }
            }
            // 仅在心跳被服务端拒绝时才确认会话状态
            val failure = lastFailure ?: return@launch
            // A second heartbeat reads the session, so a call the server already ended is shown
            // with its server reason rather than as a media failure.
            val current = request { api.heartbeat(ImCallHeartbeatRequest(callSessionId), account) }
            val data = current?.data
            if (data != null && data.callStatus == "ENDED") finishFromServer(data)
            else finish(callSessionId, "MEDIA_FAILED", failure.message.ifBlank { "通话已失效" })
        }
    }

    private fun stopHeartbeat() { heartbeatJob?.cancel(); heartbeatJob = null }
    private fun armRingTimeout(callSessionId: String, deadlineEpochMs: Long) {
        ringTimeoutJob?.cancel()
        ringTimeoutJob = scope.launch {
            // coerceAtLeast(0) makes the timer fire at once when the deadline has already passed.
            delay((deadlineEpochMs - System.currentTimeMillis()).coerceAtLeast(0L))
            val current = _stage.value
            // Checking the session id stops an old timer from ending a later call.
            if (current is ImCallStage.Inviting && current.callSessionId == callSessionId) {
                // The status poll stops first, as on hangup, so it can't overwrite the timeout.
                signalingJob?.cancel()
                // Waits for the end request before setting the stage, and a failure of that
                // request is swallowed.
                request { api.end(ImCallEndRequest(callSessionId, "RING_TIMEOUT"), account) }
                _stage.value = ImCallStage.Ended("RING_TIMEOUT", "对方未接听")
            } else if (current is ImCallStage.Incoming && current.invite.callSessionId == callSessionId) {
                // A missed incoming call only changes the local stage; no end request is sent.
                _stage.value = ImCallStage.Ended("RING_TIMEOUT", "已错过来电")
            }
        }
    }
    /**
     * Rethrows cancellation and turns any other exception into null, so callers treat null as a
     * failed network call.
     */
    internal suspend fun request(block: suspend () -> ApiResponse<ImCallSession>): ApiResponse<ImCallSession>? {
        return try { block() } catch (exc: CancellationException) { throw exc } catch (_: Exception) { null }
    }

    /**
     * The server has already ended the session, so no end request is sent. A missing endReason is
     * treated as HANGUP, and mediaFailed is true only for MEDIA_FAILED.
     */
    private fun finishFromServer(session: ImCallSession) {
        stopHeartbeat(); connectionJob?.cancel(); media.exit()
        val reason = session.endReason ?: "HANGUP"
        _stage.value = ImCallStage.Ended(reason, when (reason) {
            "RING_TIMEOUT" -> "对方未接听"
            "CALLEE_REJECT" -> "对方已拒接"
            "CALLER_CANCEL" -> "对方已取消"
            "MEDIA_FAILED" -> "通话连接已中断"
            else -> "通话已结束"
        }, mediaFailed = reason == "MEDIA_FAILED")
    }

    /**
     * Reports MEDIA_FAILED to the server in the background and marks the Ended stage as a media
     * failure.
     */
    internal fun failMedia(callSessionId: String, message: String) {
        stopHeartbeat(); connectionJob?.cancel(); media.exit()
        scope.launch { runCatching { api.end(ImCallEndRequest(callSessionId, "MEDIA_FAILED"), account) } }
        _stage.value = ImCallStage.Ended("MEDIA_FAILED", message, mediaFailed = true)
    }

    /**
     * Works like failMedia but takes its reason from the caller and leaves mediaFailed false.
     */
    private fun finish(callSessionId: String, reason: String, message: String) {
        stopHeartbeat(); connectionJob?.cancel(); media.exit()
        scope.launch { runCatching { api.end(ImCallEndRequest(callSessionId, reason), account) } }
        _stage.value = ImCallStage.Ended(reason, message)
    }

    /**
     * Returns 0 for any stage that carries no room.
     */
    private fun currentRoomId(): Long = when (val stage = _stage.value) {
        is ImCallStage.Inviting -> stage.roomId
        is ImCallStage.Joining -> stage.roomId
        is ImCallStage.InCall -> stage.roomId
        else -> 0L
    }

    /**
     * Has the same value as the response code that fetchUserSig checks for missing configuration.
     */
    companion object { const val TRTC_NOT_CONFIGURED = 1009 }
}
