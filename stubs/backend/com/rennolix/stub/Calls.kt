// Part of the backend stand-in (see BackendStub): the im/call signalling of audio and video calls
// between the two parties of a chat session or an order (invite, ring, answer, status, heartbeat,
// end), the user and room credentials of the media service (TRTC), and cloud recording of order
// calls. The media itself is TRTC's (see stubs/trtc).
package com.rennolix.stub

import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Calls(private val backend: BackendStub, private val chat: Chat) {
    class CallSession(
        val id: Long,
        val callSessionId: String,
        val chatSessionId: String,
        val order: Chat.Order?,
        val mode: String,
        val callerId: Long,
        val calleeId: Long,
        val roomId: Long,
        val invitedAt: Long = System.currentTimeMillis(),
    ) {
        var status = "RINGING"
        var joinedAt: Long? = null
        var endedAt: Long? = null
        var endReason: String? = null
        var recordingStatus: String? = null
        var recordingStartedBy: Long? = null
        var recordingStartedAt: Long? = null
        var recordingStoppedAt: Long? = null
        val heartbeats = HashMap<Long, Long>()
        fun party(user: Long) = user == callerId || user == calleeId
    }

    private val random = SecureRandom()
    private val nextId = AtomicInteger(0)
    val calls = mutableListOf<CallSession>()

    /** The user signatures issued, by user: what TRTC would accept from that user. */
    val userSigs = HashMap<Long, String>()

    /** While false, the media service answers as one without keys (code 1009). */
    var configured = true

    private fun iso(ms: Long?) = ms?.let { Instant.ofEpochMilli(it).toString() }

    private fun json(call: CallSession, viewer: Long): JsonObject = buildJsonObject {
        put("id", call.id)
        put("orderId", call.order?.id)
        put("chatSessionId", call.chatSessionId)
        put("callSessionId", call.callSessionId)
        put("roomId", call.roomId)
        put("mode", call.mode)
        put("callStatus", call.status)
        put("partyRole", when (viewer) {
            call.order?.buyerId -> "BUYER"
            call.order?.providerId -> "PROVIDER"
            else -> "PEER"
        })
        put("callerUserId", call.callerId)
        put("calleeUserId", call.calleeId)
        put("callerConsentAt", iso(call.invitedAt))
        put("calleeConsentAt", iso(call.joinedAt))
        put("joinedAt", iso(call.joinedAt))
        put("endedAt", iso(call.endedAt))
        put("endReason", call.endReason)
        put("createdAt", iso(call.invitedAt))
        put("recordingStatus", call.recordingStatus)
        put("recordingStartedBy", call.recordingStartedBy)
        put("recordingStartedAt", iso(call.recordingStartedAt))
        put("recordingStoppedAt", iso(call.recordingStoppedAt))
    }

    fun find(callSessionId: String?): CallSession? = synchronized(this) { calls.firstOrNull { it.callSessionId == callSessionId } }

    /** A call of [user]'s by its id; a ringing call past its ring time has ended unanswered. */
    private fun mine(call: Call, id: String? = call.body.string("callSessionId")): Pair<Long, CallSession> {
        val user = call.user()
        val session = find(id) ?: BackendStub.fail(1001, "通话不存在")
        if (!session.party(user)) BackendStub.fail(1003, "没有操作权限")
        synchronized(this) {
            if (session.status == "RINGING" && System.currentTimeMillis() - session.invitedAt > RING_MS) end(session, "RING_TIMEOUT")
        }
        return user to session
    }

    private fun end(session: CallSession, reason: String) {
        if (session.status == "ENDED") return
        session.status = "ENDED"
        session.endReason = reason
        session.endedAt = System.currentTimeMillis()
        if (session.recordingStatus == "RECORDING") {
            session.recordingStatus = "STOPPED"
            session.recordingStoppedAt = session.endedAt
        }
    }

    /** Starts ringing [callee]; one live call per person at a time. */
    private fun invite(caller: Long, callee: Long, chatSessionId: String, order: Chat.Order?, body: JsonObject): CallSession {
        if (!configured) BackendStub.fail(TRTC_NOT_CONFIGURED, "通话服务未配置（待密钥）")
        val id = body.string("callSessionId")?.takeIf { it.isNotBlank() } ?: BackendStub.fail(1001, "缺少通话编号")
        val mode = body.string("mode")?.takeIf { it == "AUDIO" || it == "VIDEO" } ?: BackendStub.fail(1001, "通话类型无效")
        return synchronized(this) {
            find(id)?.let { existing ->
                if (existing.callerId != caller) BackendStub.fail(1001, "通话编号已被占用")
                return existing
            }
            if (calls.any { it.status != "ENDED" && (it.party(caller) || it.party(callee)) }) BackendStub.fail(1005, "对方忙线中，请稍后再试")
            CallSession(nextId.incrementAndGet().toLong(), id, chatSessionId, order, mode, caller, callee, 100_000L + random.nextInt(900_000_000))
                .also { calls += it }
        }
    }

    fun register() {
        backend.route("POST", "im/user-sig") { call ->
            val user = call.user()
            if (!configured) BackendStub.fail(TRTC_NOT_CONFIGURED, "通话服务未配置（待密钥）")
            val now = System.currentTimeMillis()
            buildJsonObject {
                put("sdkAppId", SDK_APP_ID)
                put("userId", user.toString())
                put("userSig", token().also { synchronized(this@Calls) { userSigs[user] = it } })
                put("expireSeconds", 86_400)
                put("issuedAtEpochSeconds", now / 1000)
            }
        }
        backend.route("POST", "chat/sessions/{id}/call") { call ->
            val user = call.user()
            val session = synchronized(chat) { chat.sessions[call.param("id")] } ?: BackendStub.fail(1001, "会话不存在")
            if (user !in session.members) BackendStub.fail(1003, "没有操作权限")
            val peer = session.peerOf(user) ?: BackendStub.fail(1001, "该会话不支持通话")
            json(invite(user, peer, session.id, session.order, call.body), user)
        }
        backend.route("POST", "im/call/invite") { call ->
            val user = call.user()
            val order = synchronized(chat) { chat.orders[call.body.long("orderId")] } ?: BackendStub.fail(3001, "订单不存在或已删除")
            val peer = when (user) {
                order.buyerId -> order.providerId
                order.providerId -> order.buyerId
                else -> BackendStub.fail(1003, "没有操作权限")
            }
            json(invite(user, peer, call.body.string("chatSessionId").orEmpty(), order, call.body), user)
        }
        backend.route("GET", "im/call/incoming") { call ->
            val user = call.user()
            val filter = call.query("chatSessionId")
            val direct = call.query("includeDirect") != "false"
            val ringing = synchronized(this) {
                calls.filter { it.status == "RINGING" && it.calleeId == user }.onEach {
                    if (System.currentTimeMillis() - it.invitedAt > RING_MS) end(it, "RING_TIMEOUT")
                }.lastOrNull { it.status == "RINGING" && (filter == null || it.chatSessionId == filter) && (direct || it.order != null) }
            } ?: return@route JsonNull
            buildJsonObject {
                put("callSessionId", ringing.callSessionId)
                put("orderId", ringing.order?.id)
                put("chatSessionId", ringing.chatSessionId)
                put("mode", ringing.mode)
                put("callerUserId", ringing.callerId)
                put("invitedAt", iso(ringing.invitedAt))
                put("ringTimeoutSeconds", RING_MS / 1000)
            }
        }
        backend.route("POST", "im/call/answer") { call ->
            val (user, session) = mine(call)
            val action = call.body.string("action")
            synchronized(this) {
                if (session.calleeId != user) BackendStub.fail(1003, "只有被叫方可以接听")
                if (session.status != "RINGING") BackendStub.fail(1001, "通话已结束")
                when (action) {
                    "ACCEPT" -> { session.status = "IN_CALL"; session.joinedAt = System.currentTimeMillis() }
                    "REJECT" -> end(session, "CALLEE_REJECT")
                    else -> BackendStub.fail(1001, "无效的接听动作")
                }
            }
            json(session, user)
        }
        backend.route("GET", "im/call/status") { call ->
            val (user, session) = mine(call, call.query("callSessionId"))
            json(session, user)
        }
        backend.route("POST", "im/call/heartbeat") { call ->
            val (user, session) = mine(call)
            synchronized(this) {
                if (session.status != "IN_CALL") BackendStub.fail(1001, "通话已结束")
                session.heartbeats[user] = System.currentTimeMillis()
            }
            json(session, user)
        }
        backend.route("POST", "im/call/room-credentials") { call ->
            val (user, session) = mine(call)
            val userSig = synchronized(this) { userSigs[user] } ?: BackendStub.fail(1001, "请先获取通话凭证")
            if (session.status != "IN_CALL") BackendStub.fail(1001, "通话未接通")
            buildJsonObject {
                put("sdkAppId", SDK_APP_ID)
                put("userId", user.toString())
                put("roomId", session.roomId)
                put("userSig", userSig)
                put("privateMapKey", token())
                put("expiresIn", 3600)
            }
        }
        backend.route("POST", "im/call/recording/start") { call -> recording(call, start = true) }
        backend.route("POST", "im/call/recording/stop") { call -> recording(call, start = false) }
        backend.route("POST", "im/call/end") { call ->
            val (user, session) = mine(call)
            val reason = call.body.string("reason")
            synchronized(this) {
                if (session.status != "ENDED") {
                    when (reason) {
                        "CALLER_CANCEL", "RING_TIMEOUT" -> {
                            if (session.callerId != user || session.status != "RINGING") BackendStub.fail(1001, "当前通话状态不支持该操作")
                        }
                        "HANGUP", "MEDIA_FAILED" -> Unit
                        else -> BackendStub.fail(1001, "无效的结束原因")
                    }
                    end(session, reason)
                }
            }
            json(session, user)
        }
    }

    /** Cloud recording of a connected order call that its provider placed. */
    private fun recording(call: Call, start: Boolean): JsonObject {
        val (user, session) = mine(call)
        synchronized(this) {
            val order = session.order ?: BackendStub.fail(1003, "仅订单通话支持云端录制")
            if (session.callerId != order.providerId) BackendStub.fail(1003, "该通话不支持云端录制")
            if (session.status != "IN_CALL") BackendStub.fail(1001, "通话未接通")
            val now = System.currentTimeMillis()
            if (start) {
                if (session.recordingStatus == "RECORDING") BackendStub.fail(1005, "云端录制已开启")
                session.recordingStatus = "RECORDING"
                session.recordingStartedBy = user
                session.recordingStartedAt = now
            } else {
                if (session.recordingStatus != "RECORDING") BackendStub.fail(1001, "云端录制未开启")
                session.recordingStatus = "STOPPED"
                session.recordingStoppedAt = now
            }
        }
        return json(session, user)
    }

    /**
     * The userSig and privateMapKey this gives out are random hex. A real TRTC UserSig or
     * privateMapKey is signed with the application's secret key, so the real TRTC service would
     * not accept these values.
     */
    private fun token(): String = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    companion object {
        const val SDK_APP_ID = "1400000001"
        const val TRTC_NOT_CONFIGURED = 1009
        private const val RING_MS = 45_000L
    }
}
