// Part of the backend stand-in (see BackendStub): chat sessions between two accounts (friend, order
// and inquiry sessions, and the activity group chats the session list includes), their messages with
// photo and voice media, read marks, and inquiries about a listing.
package com.rennolix.stub

import com.rennolix.app.core.util.OrderStatuses
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class Chat(private val backend: BackendStub) {
    /** An order as far as its chat needs it; the order endpoints keep the order itself. */
    class Order(val id: Long, val buyerId: Long, val providerId: Long, val title: String, var status: String, var statusText: String)

    /** A listing someone may ask its provider about. */
    class Listing(val id: Long, val providerId: Long, val title: String)

    class Session(
        val id: String,
        val type: String,
        val members: List<Long>,
        val subject: String? = null,
        val order: Order? = null,
        val activityPublicId: String? = null,
        val textEnabled: Boolean = true,
        val listingId: Long? = null,
    ) {
        val readThrough = HashMap<Long, Long>()
        fun peerOf(user: Long): Long? = if (type == "ACTIVITY") null else members.firstOrNull { it != user }
    }

    class Message(
        val id: Long,
        val sessionId: String,
        val senderId: Long,
        val type: String,
        val content: String,
        val clientMessageId: String?,
        val seconds: Int? = null,
        val transcript: String? = null,
        val media: ByteArray? = null,
        val createdAt: Long = System.currentTimeMillis(),
    )

    private val nextId = AtomicLong(100)
    private val nextMessageId = AtomicLong(1000)
    val sessions = LinkedHashMap<String, Session>()
    val messages = mutableListOf<Message>()
    val orders = HashMap<Long, Order>()

    /** Media files as served under /media/{key}: key to (message, bytes). */
    private val mediaFiles = HashMap<String, Message>()

    fun inSession(id: String): List<Message> = synchronized(this) { messages.filter { it.sessionId == id } }

    /** The direct session of two friends, opened when a friend request is accepted. */
    fun friendSession(a: Long, b: Long): Session = synchronized(this) {
        sessions.values.firstOrNull { it.type == "FRIEND" && it.members.toSet() == setOf(a, b) }
            ?: Session("friend:${nextId.incrementAndGet()}", "FRIEND", listOf(a, b)).also { sessions[it.id] = it }
    }

    /** The chat of an order between its buyer and provider (what placing the order opens). */
    fun orderSession(order: Order): Session = synchronized(this) {
        orders[order.id] = order
        sessions.getOrPut("order:${order.id}") { Session("order:${order.id}", "ORDER", listOf(order.buyerId, order.providerId), order.title, order) }
    }

    /** An activity's group chat with its members (the activity chat keeps its own messages). */
    fun activitySession(publicId: String, title: String, members: List<Long>): Session = synchronized(this) {
        sessions.getOrPut("activity:$publicId") { Session("activity:$publicId", "ACTIVITY", members, title, activityPublicId = publicId) }
    }

    /** Stores a message as [sender] sends it (also how a test plays the other party's device). */
    fun post(
        session: Session, sender: Long, type: String, content: String, clientId: String? = null,
        seconds: Int? = null, transcript: String? = null, media: ByteArray? = null,
    ): Message = synchronized(this) {
        messages.firstOrNull { clientId != null && it.sessionId == session.id && it.senderId == sender && it.clientMessageId == clientId }
            ?.let { return it }
        val message = Message(nextMessageId.incrementAndGet(), session.id, sender, type, content, clientId, seconds, transcript, media)
        messages += message
        // Sending reads the thread through one's own message.
        session.readThrough[sender] = message.id
        if (media != null) mediaFiles[mediaKey(message)] = message
        message
    }

    private fun mediaKey(message: Message) = "m${message.id}-${Integer.toHexString(message.content.hashCode())}"

    private fun member(call: Call): Pair<Long, Session> {
        val user = call.user()
        val session = synchronized(this) { sessions[call.param("id")] } ?: BackendStub.fail(1001, "会话不存在")
        if (user !in session.members) BackendStub.fail(1003, "没有操作权限")
        return user to session
    }

    private fun name(userId: Long?): String = userId?.let { backend.accounts.accounts[it]?.nickname } ?: ""

    private fun preview(message: Message): String = when (message.type) {
        "PHOTO" -> "[图片]"
        "VOICE" -> "[语音]"
        "STICKER" -> "[表情]"
        else -> message.content
    }

    private fun item(session: Session, user: Long): JsonObject = synchronized(this) {
        val list = messages.filter { it.sessionId == session.id }
        val last = list.lastOrNull()
        val read = session.readThrough[user] ?: 0L
        val peer = session.peerOf(user)
        val order = session.order
        buildJsonObject {
            put("id", session.id)
            put("type", session.type)
            put("peerUserId", peer)
            put("name", if (session.type == "ACTIVITY") session.subject.orEmpty() else name(peer))
            put("avatarUrl", peer?.let { backend.accounts.accounts[it]?.avatarUrl })
            put("lastMessage", last?.let(::preview).orEmpty())
            put("timeText", last?.let { SimpleDateFormat("HH:mm", Locale.CHINA).format(Date(it.createdAt)) }.orEmpty())
            put("unread", list.count { it.senderId != user && it.id > read })
            put("orderId", order?.id)
            // An order placed in the market has its status kept there; the session shows it as it is now.
            val placed = order?.let { backend.orders.orders[it.id] }
            put("orderStatus", placed?.status ?: order?.status)
            put("orderStatusText", placed?.let { OrderStatuses.label(it.status) } ?: order?.statusText)
            put("subject", session.subject)
            put("textEnabled", session.textEnabled)
            put("activityPublicId", session.activityPublicId)
        }
    }

    private fun json(message: Message): JsonObject = buildJsonObject {
        put("id", message.id)
        put("senderUserId", message.senderId)
        put("type", message.type)
        put("content", message.content)
        put("clientMessageId", message.clientMessageId)
        put("seconds", message.seconds)
        put("transcript", message.transcript)
        put("createdAt", java.time.Instant.ofEpochMilli(message.createdAt).toString())
    }

    /** One page of the thread: after a cursor (oldest first), before one, or the latest. */
    private fun page(session: Session, user: Long, before: Long?, after: Long?): JsonObject = synchronized(this) {
        val all = messages.filter { it.sessionId == session.id }
        val (list, hasMore, older) = when {
            after != null -> all.filter { it.id > after }.let { Triple(it.take(PAGE), it.size > PAGE, null) }
            else -> {
                val below = if (before != null) all.filter { it.id < before } else all
                val taken = below.takeLast(PAGE)
                Triple(taken, false, taken.firstOrNull()?.id?.takeIf { below.size > PAGE })
            }
        }
        buildJsonObject {
            put("list", JsonArray(list.map(::json)))
            put("nextBeforeId", older)
            put("readThroughId", session.readThrough[user] ?: 0L)
            put("peerReadThroughId", session.peerOf(user)?.let { session.readThrough[it] } ?: 0L)
            put("hasMore", hasMore)
        }
    }

    /** A listing the caller may see: one published from the assistant's card, or the market's. */
    private fun listing(call: Call, id: Long): Listing? {
        backend.agentPublish.listings[id]?.takeIf { it.owner == call.userId || it.status == "ON_SALE" }
            ?.let { return Listing(id, it.owner, it.title) }
        val listed = runCatching { backend.market.visible(id, call.userId) }.getOrNull() ?: return null
        return Listing(id, listed.providerUserId, listed.title)
    }

    fun register() {
        backend.route("GET", "chat/sessions") { call ->
            val user = call.user()
            val includeActivity = call.query("includeActivity") == "true"
            val mine = synchronized(this) {
                sessions.values.filter { user in it.members && (includeActivity || it.type != "ACTIVITY") }
                    .sortedByDescending { s -> messages.lastOrNull { it.sessionId == s.id }?.id ?: 0L }
            }
            JsonArray(mine.map { item(it, user) })
        }
        backend.route("GET", "chat/sessions/{id}/messages") { call ->
            val (user, session) = member(call)
            page(session, user, call.query("beforeId")?.toLongOrNull(), call.query("afterId")?.toLongOrNull())
        }
        backend.route("POST", "chat/sessions/{id}/messages") { call ->
            val (user, session) = member(call)
            val type = call.body.string("type")
            val content = call.body.string("content").orEmpty()
            val clientId = call.body.string("clientMessageId")?.takeIf { it.isNotBlank() } ?: BackendStub.fail(1001, "缺少消息编号")
            if (type != "TEXT" && type != "STICKER") BackendStub.fail(1001, "不支持的消息类型")
            if (!session.textEnabled) BackendStub.fail(1003, "该会话未开启文字消息")
            if (content.isBlank() || content.length > TEXT_LIMIT) BackendStub.fail(1001, "消息内容为空或过长")
            json(post(session, user, type, content, clientId))
        }
        backend.route("POST", "chat/sessions/{id}/media") { call ->
            val (user, session) = member(call)
            val parts = Multipart.parse(call.request)
            val type = parts["type"]?.text()
            val clientId = parts["clientMessageId"]?.text()?.takeIf { it.isNotBlank() } ?: BackendStub.fail(1001, "缺少消息编号")
            val file = parts["file"]?.bytes?.takeIf { it.isNotEmpty() } ?: BackendStub.fail(1001, "缺少文件")
            if (file.size > MEDIA_LIMIT) BackendStub.fail(1001, "文件过大")
            val message = when (type) {
                "PHOTO" -> post(session, user, "PHOTO", "", clientId, media = file)
                "VOICE" -> {
                    val seconds = parts["seconds"]?.text()?.toIntOrNull()?.takeIf { it in 1..60 }
                        ?: BackendStub.fail(1001, "语音时长须为 1 到 60 秒")
                    post(session, user, "VOICE", "", clientId, seconds, parts["transcript"]?.text()?.takeIf { it.isNotBlank() }, file)
                }
                else -> BackendStub.fail(1001, "不支持的消息类型")
            }
            json(message)
        }
        backend.route("GET", "chat/sessions/{id}/messages/{messageId}/media") { call ->
            val (_, session) = member(call)
            val id = call.param("messageId").toLongOrNull()
            val message = synchronized(this) { messages.firstOrNull { it.id == id && it.sessionId == session.id && it.media != null } }
                ?: BackendStub.fail(1001, "媒体不存在")
            buildJsonObject { put("url", MediaHost.url("chat/${mediaKey(message)}")) }
        }
        backend.route("POST", "chat/sessions/{id}/read") { call ->
            val (user, session) = member(call)
            val through = (call.body["throughId"] as? JsonPrimitive)?.longOrNull ?: BackendStub.fail(1001, "缺少已读位置")
            synchronized(this) {
                val newest = messages.lastOrNull { it.sessionId == session.id }?.id ?: 0L
                if (through <= 0 || through > newest) BackendStub.fail(1001, "已读位置无效")
                val read = maxOf(session.readThrough[user] ?: 0L, through)
                session.readThrough[user] = read
                JsonPrimitive(read)
            }
        }
        backend.route("POST", "chat/inquiries/{listingId}") { call ->
            val user = call.user()
            val listing = call.param("listingId").toLongOrNull()?.let { listing(call, it) } ?: BackendStub.fail(1001, "挂牌不存在或已删除")
            if (listing.providerId == user) BackendStub.fail(1001, "不能咨询自己挂牌的服务")
            val session = synchronized(this) {
                sessions.values.firstOrNull { it.type == "INQUIRY" && it.listingId == listing.id && it.members == listOf(user, listing.providerId) }
                    ?: Session("inquiry:${nextId.incrementAndGet()}", "INQUIRY", listOf(user, listing.providerId), listing.title, listingId = listing.id)
                        .also { sessions[it.id] = it }
            }
            buildJsonObject { put("sessionId", session.id) }
        }
        MediaHost.serve("chat/") { key -> synchronized(this) { mediaFiles[key]?.media } }
    }

    private companion object {
        const val PAGE = 20
        const val TEXT_LIMIT = 2000
        const val MEDIA_LIMIT = 10 * 1024 * 1024
    }
}

/** A multipart/form-data body split into its named parts. */
internal class Multipart private constructor(val parts: Map<String, Part>) {
    class Part(val bytes: ByteArray) {
        fun text() = String(bytes, Charsets.UTF_8)
    }

    operator fun get(name: String): Part? = parts[name]

    companion object {
        fun parse(request: okhttp3.mockwebserver.RecordedRequest): Multipart {
            val boundary = request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
                ?.takeIf { it.isNotEmpty() } ?: BackendStub.fail(1001, "需要 multipart 请求")
            val body = request.body.clone().readByteArray()
            val marker = "--$boundary".toByteArray()
            val parts = HashMap<String, Part>()
            var start = indexOf(body, marker, 0)
            while (start >= 0) {
                val headerStart = start + marker.size + 2
                val next = indexOf(body, marker, headerStart)
                if (next < 0) break
                val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
                if (headerEnd in 0 until next) {
                    val headers = String(body, headerStart, headerEnd - headerStart, Charsets.UTF_8)
                    val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                    if (name != null) parts[name] = Part(body.copyOfRange(headerEnd + 4, next - 2))
                }
                start = next
            }
            return Multipart(parts)
        }

        private fun indexOf(data: ByteArray, needle: ByteArray, from: Int): Int {
            outer@ for (i in from..data.size - needle.size) {
                for (j in needle.indices) if (data[i + j] != needle[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

internal fun JsonObject.long(name: String): Long? = (this[name] as? JsonPrimitive)?.longOrNull
