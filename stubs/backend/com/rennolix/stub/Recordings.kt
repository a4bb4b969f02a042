// Part of the backend stand-in (see BackendStub): the object storage behind the upload credential
// (POST common/upload gives a one-time presigned URL; the app PUTs the file there without its
// token), and the evidence recordings of order calls registered on their orders.
package com.rennolix.stub

import java.security.SecureRandom
import java.time.Instant
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Recordings(private val backend: BackendStub, private val chat: Chat, private val calls: Calls) {
    class Recording(
        val id: Long,
        val orderId: Long,
        val callSessionId: String,
        val chatSessionId: String,
        val mode: String,
        val ossKey: String,
        val sizeBytes: Long,
        val startedAt: String,
        val endedAt: String,
        val by: Long,
        val createdAt: Long = System.currentTimeMillis(),
    )

    private val random = SecureRandom()
    private val nextId = AtomicLong(0)

    /** Presigned upload targets not yet used: token to (object key, user it was issued to). */
    private val pending = HashMap<String, Pair<String, Long>>()

    /** Stored objects by key, and who uploaded each. */
    val objects = HashMap<String, ByteArray>()
    private val owners = HashMap<String, Long>()
    val recordings = mutableListOf<Recording>()

    private fun json(r: Recording): JsonObject = buildJsonObject {
        put("id", r.id.toString())
        put("orderId", r.orderId.toString())
        put("callSessionId", r.callSessionId)
        put("chatSessionId", r.chatSessionId)
        put("mode", r.mode)
        put("ossKey", r.ossKey)
        put("sizeBytes", r.sizeBytes.toString())
        put("startedAt", r.startedAt)
        put("endedAt", r.endedAt)
        put("createdAt", Instant.ofEpochMilli(r.createdAt).toString())
    }

    private fun order(call: Call): Pair<Long, Chat.Order> {
        val user = call.user()
        val order = synchronized(chat) { chat.orders[call.param("id").toLongOrNull()] } ?: BackendStub.fail(3001, "订单不存在或已删除")
        if (user != order.buyerId && user != order.providerId) BackendStub.fail(1003, "没有操作权限")
        return user to order
    }

    fun register() {
        backend.route("POST", "common/upload") { call ->
            val user = call.user()
            val scene = call.body.string("scene")
            if (scene != "dispute") BackendStub.fail(1001, "不支持的上传场景")
            val filename = call.body.string("filename")?.takeIf { Regex("[\\w-]+\\.(m4a|mp4)").matches(it) }
                ?: BackendStub.fail(1001, "文件名无效")
            val key = "$scene/${UUID.randomUUID()}/$filename"
            val token = ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }
            synchronized(this) { pending[token] = key to user }
            buildJsonObject {
                put("key", key)
                put("uploadUrl", backend.baseUrl + "storage/$token")
                put("method", "PUT")
            }
        }
        backend.route("PUT", "storage/{token}", authed = false) { call ->
            val (key, user) = synchronized(this) { pending.remove(call.param("token")) } ?: throw Refused(403, "signature expired or used")
            val bytes = call.request.body.clone().readByteArray()
            if (bytes.isEmpty()) throw Refused(400, "empty object")
            synchronized(this) { objects[key] = bytes; owners[key] = user }
            null
        }
        backend.route("POST", "orders/{id}/call-recordings") { call ->
            val (user, order) = order(call)
            val body = call.body
            val callSession = calls.find(body.string("callSessionId")) ?: BackendStub.fail(1001, "通话不存在")
            if (callSession.order?.id != order.id || !callSession.party(user)) BackendStub.fail(1003, "该通话不属于此订单")
            val mode = body.string("mode")?.takeIf { it == callSession.mode } ?: BackendStub.fail(1001, "通话类型不符")
            val key = body.string("ossKey").orEmpty()
            val size = body.long("sizeBytes") ?: 0
            synchronized(this) {
                if (owners[key] != user) BackendStub.fail(1001, "录音文件未上传")
                if (objects.getValue(key).size.toLong() != size) BackendStub.fail(1001, "文件大小不符")
            }
            val started = body.string("startedAt")?.let { runCatching { Instant.parse(it) }.getOrNull() }
            val ended = body.string("endedAt")?.let { runCatching { Instant.parse(it) }.getOrNull() }
            if (started == null || ended == null || ended < started) BackendStub.fail(1001, "录制时间无效")
            val recording = synchronized(this) {
                recordings.firstOrNull { it.callSessionId == callSession.callSessionId && it.by == user }
                    ?: Recording(nextId.incrementAndGet(), order.id, callSession.callSessionId, callSession.chatSessionId, mode, key, size,
                        started.toString(), ended.toString(), user).also { recordings += it }
            }
            json(recording)
        }
        backend.route("GET", "orders/{id}/call-recordings") { call ->
            val (_, order) = order(call)
            JsonArray(synchronized(this) { recordings.filter { it.orderId == order.id }.map(::json) })
        }
    }
}
