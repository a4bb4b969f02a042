// Part of the backend stand-in (see BackendStub): the assistant. No model stands behind it: a plain
// agent answers by simple rules from the user's text, streams its answer in the two wire formats the
// app reads (the agent/chat event stream and, where the capability probe says so, AG-UI v1), keeps
// threads with their messages, receives attachments (presigned upload, then complete), asks for a
// confirmation before it writes, and drafts a publish card when the text asks to publish a service.
package com.rennolix.stub

import java.time.LocalDate
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import okio.BufferedSink

/**
 * Each route is registered on the shared BackendStub and reads its caller through call.user();
 * threads, attachments and confirmations live in concurrent maps that any request may touch. Chat
 * turns from either route pass through startTurn, then answer(), which writes steps, tool calls,
 * text pieces and cards to a Wire, and LegacyWire or AgUiWire turns those calls into frames on the
 * response sink. A nickname request blocks its run in backend.await until the confirm route sets
 * the decision and calls backend.wake, or until the window plus a second runs out. An attachment
 * must be created, uploaded by PUT with its sig, then completed before a chat turn accepts its id.
 * The failing counters each make that many later requests fail with 503.
 */
class Agent(private val backend: BackendStub) {
    class Attachment(val id: String, val owner: Long, val name: String, val mimeType: String, val size: Long) {
        val secret: String = UUID.randomUUID().toString()
        @Volatile var bytes: ByteArray? = null
        @Volatile var completed = false

        fun json() = buildJsonObject {
            put("id", id)
            put("displayName", name)
            put("mimeType", mimeType)
            put("sizeBytes", size)
        }
    }

    class Message(val role: String, val content: String, val attachments: List<Attachment> = emptyList()) {
        val createdAt: String = OffsetDateTime.now().withNano(0).toString()
    }

    class Thread(val id: String, val owner: Long) {
        @Volatile var title: String? = null
        @Volatile var updatedAt: String = OffsetDateTime.now().withNano(0).toString()
        val messages = CopyOnWriteArrayList<Message>()
        /** The publish card of this thread, as the app last saw it (PublishDraftWire). */
        @Volatile var draft: JsonObject? = null
        /** Listings published from this thread's card: draftId and listingId. */
        val results = CopyOnWriteArrayList<Pair<String, Long>>()
    }

    class Confirmation(
        val token: String,
        val owner: Long,
        val action: String,
        val summary: String,
        val params: JsonObject,
        val expiresAt: Long,
    ) {
        val runId: String = UUID.randomUUID().toString()
        @Volatile var decision: String? = null
    }

    val threads = ConcurrentHashMap<String, Thread>()
    val attachments = ConcurrentHashMap<String, Attachment>()
    val confirmations = ConcurrentHashMap<String, Confirmation>()

    /** What the capability probe answers: AG-UI v1 on, so plain text turns stream in AG-UI. */
    @Volatile var agUi = true
    /** While on, every turn answers only the maintenance notice. */
    @Volatile var maintenance = false
    /** Turns that fail before they start (the agent's upstream is down), counted down per turn. */
    val failingTurns = AtomicInteger(0)
    /** Thread loads that fail (the thread store is unreachable), counted down per load. */
    val failingLoads = AtomicInteger(0)
    /** Thread list loads that fail the same way, counted down per load. */
    val failingLists = AtomicInteger(0)
    /** While on, presigned uploads wait (slow storage); turning it off lets them finish. */
    @Volatile var holdUploads = false
        set(value) {
            field = value
            backend.wake()
        }
    /** Turns started, failed ones included. */
    val turns = AtomicInteger(0)
    /** How long a write confirmation stays open, in seconds. */
    @Volatile var confirmSeconds = 60L

    /** Where a listing published from a card comes from: the stand-in's listings look this up. */
    fun threadOfDraft(owner: Long, draftId: String): Thread? =
        threads.values.firstOrNull { it.owner == owner && it.draft?.string("draftId") == draftId }

    private fun ownThread(call: Call, id: String): Thread {
        val thread = threads[id] ?: BackendStub.fail(1001, "聊天不存在")
        if (thread.owner != call.user()) BackendStub.fail(1003, "没有操作权限")
        return thread
    }

    private fun newThread(owner: Long): Thread =
        Thread(UUID.randomUUID().toString().replace("-", ""), owner).also { threads[it.id] = it }

    fun register() {
        backend.route("GET", "agent/threads") { call ->
            val user = call.user()
            if (failingLists.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) throw Refused(503, "thread store unavailable")
            buildJsonObject {
                putJsonArray("list") {
                    threads.values.filter { it.owner == user && it.messages.isNotEmpty() }
                        .sortedByDescending { it.updatedAt }
                        .forEach { thread ->
                            add(buildJsonObject {
                                put("threadId", thread.id)
                                put("title", thread.title)
                                put("updatedAt", thread.updatedAt)
                                put("archived", false)
                            })
                        }
                }
            }
        }
        backend.route("GET", "agent/threads/{threadId}/messages") { call ->
            if (failingLoads.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) throw Refused(503, "thread store unavailable")
            val thread = ownThread(call, call.param("threadId"))
            buildJsonObject {
                put("threadId", thread.id)
                put("title", thread.title)
                putJsonArray("messages") {
                    thread.messages.forEach { message ->
                        add(buildJsonObject {
                            put("role", message.role)
                            put("content", message.content)
                            put("createdAt", message.createdAt)
                            put("attachments", JsonArray(message.attachments.map { it.json() }))
                        })
                    }
                }
                thread.draft?.let { put("draft", it) }
                putJsonArray("results") {
                    thread.results.forEach { (draftId, listingId) ->
                        add(buildJsonObject {
                            put("draftId", draftId)
                            put("listingId", listingId)
                            put("status", backend.agentPublish.listings[listingId]?.status ?: "PENDING_AUDIT")
                        })
                    }
                }
            }
        }

        registerAttachments()

        backend.route("POST", "agent/chat/confirm") { call ->
            val confirmation = confirmations[call.body.string("confirmToken")] ?: BackendStub.fail(1001, "确认已失效")
            if (confirmation.owner != call.user()) BackendStub.fail(1003, "没有操作权限")
            val decision = call.body.string("decision")
            if (decision != "approve" && decision != "reject") BackendStub.fail(1001, "decision 只能是 approve 或 reject")
            synchronized(confirmation) {
                if (System.currentTimeMillis() > confirmation.expiresAt) BackendStub.fail(1001, "确认已过期")
                if (confirmation.decision != null) BackendStub.fail(1005, "已经确认过了")
                confirmation.decision = decision
            }
            backend.wake()
            buildJsonObject {
                put("runId", confirmation.runId)
                put("decision", decision)
            }
        }

        // The legacy event stream: named events, each a JSON object.
        backend.route("POST", "agent/chat") { call ->
            val user = call.user()
            val body = call.body
            val thread = body.string("threadId")?.let { ownThread(call, it) }
            if (body.string("action") == "update_draft") {
                val draft = body["draft"] as? JsonObject ?: BackendStub.fail(1001, "缺少草稿")
                val target = thread ?: BackendStub.fail(1001, "缺少 threadId")
                if (target.draft?.string("draftId") != draft.string("draftId")) BackendStub.fail(1001, "发布草稿已过期")
                if (draft.string("type").isNullOrBlank()) BackendStub.fail(1001, "类型不能为空")
                target.draft = draft
                call.stream(SSE) { sink ->
                    val wire = LegacyWire(sink)
                    wire.event("publish_draft_updated", draft)
                    wire.done(target.id)
                }
            }
            val text = body.string("message")?.trim().orEmpty()
            val picked = (body["attachmentIds"] as? JsonArray).orEmpty().map { id ->
                val attachment = attachments[(id as JsonPrimitive).content]
                if (attachment == null || attachment.owner != user || !attachment.completed) BackendStub.fail(1001, "附件无效")
                attachment
            }
            if (text.isEmpty() && picked.isEmpty()) BackendStub.fail(1001, "消息不能为空")
            startTurn()
            val place = (body["location"] as? JsonObject)?.let { it.string("place") ?: it.string("city") }
            call.stream(SSE) { sink ->
                val target = thread ?: newThread(user)
                answer(user, target, text, picked, place, LegacyWire(sink))
            }
        }

        // AG-UI v1: the probe answers bare JSON (no envelope), the run streams data-only frames.
        backend.route("GET", "agent/chat/ag-ui/v1/capability") { call ->
            call.user()
            val answer = buildJsonObject {
                put("enabled", agUi)
                put("protocol", "ag-ui/v1")
            }
            call.stream("application/json") { it.writeUtf8(answer.toString()) }
        }
        backend.route("POST", "agent/chat/ag-ui/v1") { call ->
            val user = call.user()
            if (!agUi) throw Refused(404, "AG-UI is off")
            val body = call.body
            val threadId = body.string("threadId") ?: throw Refused(400, "threadId missing")
            val runId = body.string("runId") ?: throw Refused(400, "runId missing")
            val text = ((body["messages"] as? JsonArray)?.lastOrNull() as? JsonObject)?.string("content")?.trim()
            if (text.isNullOrEmpty()) throw Refused(400, "no user message")
            val product = (body["forwardedProps"] as? JsonObject)?.string("productThreadId")
            val thread = product?.let { ownThread(call, it) }
            if (product != null && product != threadId) throw Refused(400, "threadId must be the product thread")
            startTurn()
            call.stream(SSE) { sink ->
                val target = thread ?: newThread(user)
                val wire = AgUiWire(sink, threadId, runId)
                wire.frame("RUN_STARTED") { put("threadId", threadId); put("runId", runId) }
                answer(user, target, text, emptyList(), null, wire)
            }
        }
    }

    private fun startTurn() {
        turns.incrementAndGet()
        if (failingTurns.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) {
            throw Refused(503, "assistant upstream unavailable")
        }
    }

    private fun registerAttachments() {
        backend.route("POST", "agent/attachments") { call ->
            val user = call.user()
            val name = call.body.string("name")?.takeIf { it.isNotBlank() } ?: BackendStub.fail(1001, "文件名不能为空")
            val mime = call.body.string("mimeType")
            val size = (call.body["size"] as? JsonPrimitive)?.content?.toLongOrNull() ?: 0L
            val limit = when (mime) {
                "image/jpeg", "image/png", "image/webp" -> 10L * 1024 * 1024
                "application/pdf" -> 20L * 1024 * 1024
                else -> BackendStub.fail(1001, "仅支持 JPEG、PNG、WebP 图片和 PDF")
            }
            if (size <= 0 || size > limit) BackendStub.fail(1001, "附件大小不符合要求")
            val attachment = Attachment(UUID.randomUUID().toString(), user, name, mime, size)
            attachments[attachment.id] = attachment
            buildJsonObject {
                put("id", attachment.id)
                put("uploadUrl", "${backend.baseUrl}agent/uploads/${attachment.id}?sig=${attachment.secret}")
                put("method", "PUT")
                putJsonObject("headers") { put("Content-Type", mime) }
            }
        }
        // The presigned upload: no sign-in, the signature in the URL stands for it.
        backend.route("PUT", "agent/uploads/{id}", authed = false) { call ->
            val attachment = signed(call)
            backend.await(UPLOAD_WAIT_MS) { true.takeUnless { holdUploads } }
            val bytes = call.request.body.clone().readByteArray()
            if (bytes.size.toLong() != attachment.size) throw Refused(400, "size differs from the declared size")
            attachment.bytes = bytes
            null
        }
        backend.route("POST", "agent/attachments/{id}/complete") { call ->
            val attachment = ownAttachment(call)
            if (attachment.bytes == null) BackendStub.fail(1001, "附件还没有上传")
            attachment.completed = true
            attachment.json()
        }
        backend.route("DELETE", "agent/attachments/{id}") { call ->
            attachments.remove(ownAttachment(call).id)
            null
        }
        backend.route("GET", "agent/attachments/{id}/read-url") { call ->
            val attachment = ownAttachment(call)
            if (!attachment.completed) BackendStub.fail(1001, "附件还没有上传完成")
            buildJsonObject { put("url", "${backend.baseUrl}agent/files/${attachment.id}?sig=${attachment.secret}") }
        }
        backend.route("GET", "agent/files/{id}", authed = false) { call ->
            val attachment = signed(call)
            val bytes = attachment.bytes?.takeIf { attachment.completed } ?: throw Refused(404, "not uploaded")
            call.stream(attachment.mimeType) { it.write(bytes) }
        }
    }

    private fun ownAttachment(call: Call): Attachment {
        val attachment = attachments[call.param("id")] ?: BackendStub.fail(1001, "附件不存在")
        if (attachment.owner != call.user()) BackendStub.fail(1003, "没有操作权限")
        return attachment
    }

    private fun signed(call: Call): Attachment {
        val attachment = attachments[call.param("id")] ?: throw Refused(404, "no such attachment")
        if (call.query("sig") != attachment.secret) throw Refused(403, "bad signature")
        return attachment
    }

    /** The plain agent: what the turn says, by rules on the user's text. */
    private fun answer(user: Long, thread: Thread, text: String, picked: List<Attachment>, place: String?, wire: Wire) {
        thread.messages += Message("user", text, picked)
        if (thread.title == null) thread.title = text.ifBlank { picked.first().name }.take(20)
        thread.updatedAt = OffsetDateTime.now().withNano(0).toString()
        val said = StringBuilder()
        fun say(reply: String) {
            said.append(reply)
            wire.text(reply)
        }
        if (maintenance) {
            // The notice comes whole, in one delta, as the service sends it.
            said.append(MAINTENANCE)
            wire.text(MAINTENANCE, whole = true)
        } else {
            wire.step("understand", "理解需求", running = true)
            pause()
            wire.step("understand", "理解需求", running = false)
            val nickname = NICKNAME.find(text)?.groupValues?.get(1)?.trim()?.trimEnd('。', '！', '!')
            when {
                !nickname.isNullOrBlank() -> confirmWrite(user, nickname, wire, ::say)
                PUBLISH.containsMatchIn(text) -> {
                    wire.step("draft", "整理发单卡", running = true)
                    wire.tool("extract_${thread.messages.size}", "提取发单信息", done = false)
                    val draft = draftFrom(text)
                    wire.tool("extract_${thread.messages.size}", "提取发单信息", done = true)
                    wire.step("draft", "整理发单卡", running = false)
                    thread.draft = draft
                    say("帮你整理了一张发单卡，核对一下，可以直接在卡上改。")
                    wire.event("publish_draft", draft)
                    val missing = listOfNotNull(
                        "时间".takeIf { draft.obj("time").string("text").isNullOrBlank() },
                        "地址".takeIf { draft.string("address").isNullOrBlank() },
                    )
                    if (missing.isNotEmpty()) say("还差${missing.joinToString("、")}，补全后就能发布。")
                }
                picked.isNotEmpty() -> say(
                    "收到 ${picked.size} 个附件：${picked.joinToString("、") { it.name }}。" +
                        (if (text.isNotBlank() && text != "请查看附件") "你说的是「$text」。" else "") +
                        "需要我根据附件帮你发单，就告诉我时间、地点和预算。",
                )
                place != null -> {
                    wire.tool("nearby_${thread.messages.size}", "查询附近任务", done = false)
                    val open = backend.agentPublish.listings.values.count { it.status == "ON_SALE" }
                    wire.tool("nearby_${thread.messages.size}", "查询附近任务", done = true)
                    say("你在$place。附近现在有 $open 个在招的任务，可以去服务市场看看。")
                }
                else -> say("我是有伴助手。想发单，就告诉我要办的事、时间、地点和预算；也可以让我帮你改昵称。")
            }
        }
        thread.messages += Message("assistant", said.toString())
        thread.updatedAt = OffsetDateTime.now().withNano(0).toString()
        wire.done(thread.id)
    }

    /** Asks before writing; the run waits for the decision (or the expiry) and then says what happened. */
    private fun confirmWrite(user: Long, nickname: String, wire: Wire, say: (String) -> Unit) {
        val confirmation = Confirmation(
            UUID.randomUUID().toString(),
            user,
            "update_nickname",
            "把昵称改为「$nickname」",
            buildJsonObject { put("nickname", nickname) },
            System.currentTimeMillis() + confirmSeconds * 1000,
        )
        confirmations[confirmation.token] = confirmation
        wire.step("confirm", "等待你确认", running = true)
        wire.event("confirm_request", buildJsonObject {
            put("confirmToken", confirmation.token)
            put("action", confirmation.action)
            put("summary", confirmation.summary)
            put("params", confirmation.params)
            put("expiresIn", confirmSeconds)
        })
        // The run waits out the whole window, and a moment more for a decision on its way.
        val decision = backend.await(confirmation.expiresAt + CONFIRM_GRACE_MS - System.currentTimeMillis()) { confirmation.decision }
        wire.step("confirm", "等待你确认", running = false)
        when (decision) {
            "approve" -> {
                backend.accounts.accounts[user]?.nickname = nickname
                say("已把昵称改为「$nickname」。")
            }
            "reject" -> say("好的，昵称保持不变。")
            else -> say("确认已超时，没有修改昵称。")
        }
    }

    /** A publish card from the text: type, time, address and budget by simple patterns. */
    private fun draftFrom(text: String): JsonObject {
        val type = SERVICES.entries.firstOrNull { (word, _) -> text.contains(word) }?.value ?: "其他任务"
        val time = TIME.find(text)
        val day = when (time?.groupValues?.get(1)) {
            "今天" -> LocalDate.now()
            "明天" -> LocalDate.now().plusDays(1)
            "后天" -> LocalDate.now().plusDays(2)
            else -> null
        }
        val hour = time?.groupValues?.get(3)?.takeIf { it.isNotEmpty() }?.toInt()?.let {
            if (time.groupValues[2] in setOf("下午", "晚上") && it < 12) it + 12 else it
        }
        val address = ADDRESS.find(text)?.groupValues?.get(1)?.let { place ->
            SERVICES.keys.fold(place) { rest, word -> rest.substringBefore(word) }.trim()
        }?.takeIf { it.isNotEmpty() }
        val money = BUDGET.find(text)
        val unit = when {
            money == null -> "PER_TIME"
            Regex("每小时|一小时|/小时").containsMatchIn(text) -> "PER_HOUR"
            Regex("每天|一天|/天").containsMatchIn(text) -> "PER_DAY"
            else -> "PER_TIME"
        }
        return buildJsonObject {
            put("draftId", "d" + UUID.randomUUID().toString().replace("-", "").take(15))
            put("type", type)
            putJsonObject("time") {
                put("date", day?.toString())
                put("clock", hour?.let { "%02d:00".format(it) })
                put("text", time?.value?.trim().orEmpty())
            }
            put("address", address.orEmpty())
            putJsonObject("budget") {
                put("priceCents", money?.groupValues?.get(1)?.toBigDecimal()?.movePointRight(2)?.toLong() ?: 0L)
                put("priceUnit", unit)
            }
            put("title", if (type == "其他任务") text.take(20) else "找人$type")
            put("summary", "确认这单：$type")
            putJsonArray("acceptanceItems") {
                add(JsonPrimitive("按约定时间到场"))
                add(JsonPrimitive("完成$type"))
            }
            put("acceptanceConfirmed", false)
            put("description", text)
        }
    }

    private interface Wire {
        fun step(id: String, title: String, running: Boolean)
        fun tool(id: String, name: String, done: Boolean)
        /** The reply in short pieces, as a model's tokens come, or [whole] in one piece. */
        fun text(reply: String, whole: Boolean = false)
        /** A card the app reads in the legacy form: publish_draft, publish_draft_updated, confirm_request. */
        fun event(name: String, value: JsonObject)
        fun done(threadId: String)
    }

    private class LegacyWire(private val sink: BufferedSink) : Wire {
        fun send(event: String, data: JsonElement) {
            sink.writeUtf8("event: $event\ndata: $data\n\n").flush()
        }

        override fun step(id: String, title: String, running: Boolean) = send("agent_step", buildJsonObject {
            put("id", id)
            put("title", title)
            put("status", if (running) "running" else "done")
            put("timestamp", OffsetDateTime.now().toString())
        })

        override fun tool(id: String, name: String, done: Boolean) = send("tool_call", buildJsonObject {
            put("id", id)
            put("name", name)
            if (done) putJsonObject("output") { put("ok", true) }
        })

        override fun text(reply: String, whole: Boolean) = (if (whole) listOf(reply) else pieces(reply)).forEach { piece ->
            send("delta", buildJsonObject { put("text", piece) })
            pause()
        }

        override fun event(name: String, value: JsonObject) = send(name, value)

        override fun done(threadId: String) = send("done", buildJsonObject { put("threadId", threadId) })
    }

    private class AgUiWire(private val sink: BufferedSink, private val threadId: String, private val runId: String) : Wire {
        private var message: String? = null

        fun frame(type: String, fields: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) {
            val frame = buildJsonObject {
                put("type", type)
                fields()
            }
            sink.writeUtf8("data: $frame\n\n").flush()
        }

        private fun closeMessage() {
            val id = message ?: return
            frame("TEXT_MESSAGE_END") { put("messageId", id) }
            message = null
        }

        override fun step(id: String, title: String, running: Boolean) {
            closeMessage()
            frame(if (running) "STEP_STARTED" else "STEP_FINISHED") {
                put("stepName", id)
                putJsonObject("metadata") { put("title", title) }
                put("timestamp", System.currentTimeMillis())
            }
        }

        override fun tool(id: String, name: String, done: Boolean) {
            closeMessage()
            if (!done) {
                frame("TOOL_CALL_START") { put("toolCallId", id); put("toolCallName", name) }
                frame("TOOL_CALL_ARGS") { put("toolCallId", id); put("delta", "{}") }
                frame("TOOL_CALL_END") { put("toolCallId", id) }
            } else {
                frame("TOOL_CALL_RESULT") { put("toolCallId", id); put("content", "{\"ok\":true}") }
            }
        }

        override fun text(reply: String, whole: Boolean) {
            val id = message ?: UUID.randomUUID().toString().also { id ->
                message = id
                frame("TEXT_MESSAGE_START") { put("messageId", id); put("role", "assistant") }
            }
            (if (whole) listOf(reply) else pieces(reply)).forEach { piece ->
                frame("TEXT_MESSAGE_CONTENT") { put("messageId", id); put("delta", piece) }
                pause()
            }
        }

        override fun event(name: String, value: JsonObject) {
            closeMessage()
            frame("CUSTOM") { put("name", "rennolix.legacy.$name"); put("value", value) }
        }

        override fun done(threadId: String) {
            closeMessage()
            frame("RUN_FINISHED") {
                put("threadId", this@AgUiWire.threadId)
                put("runId", runId)
                putJsonObject("result") { put("productThreadId", threadId) }
            }
        }
    }

    companion object {
        const val MAINTENANCE = "AI 助手升级维护中，暂不可用，请稍后再试"
        private const val SSE = "text/event-stream; charset=utf-8"
        private const val UPLOAD_WAIT_MS = 60_000L
        private const val CONFIRM_GRACE_MS = 1_000L
        private val NICKNAME = Regex("昵称改(?:成|为)\\s*(.+)")
        private val PUBLISH = Regex("发布|发单|找人|找个|找一位|想约|请人|需要有人")
        private val TIME = Regex("(今天|明天|后天|周末|周[一二三四五六日天])(上午|下午|晚上|早上)?(?:(\\d{1,2})点)?")
        private val ADDRESS = Regex("在([^，,。；;\\s]{2,24})")
        private val BUDGET = Regex("(\\d+(?:\\.\\d{1,2})?)\\s*(?:元|块)")
        private val SERVICES = linkedMapOf(
            "遛狗" to "遛狗", "保洁" to "保洁", "打扫" to "保洁", "搬家" to "搬家", "跑腿" to "跑腿",
            "陪诊" to "陪诊", "去医院" to "陪诊", "跟拍" to "跟拍", "摄影" to "跟拍", "徒步" to "徒步搭子",
        )

        /** Answers come in short pieces, as a model's tokens would. */
        private fun pieces(reply: String) = reply.chunked(8)

        private fun pause() = java.lang.Thread.sleep(20)
    }
}

private fun JsonObject.obj(name: String): JsonObject = this[name] as? JsonObject ?: JsonObject(emptyMap())
