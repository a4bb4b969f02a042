/*
 * Turns an agent's Server-Sent Events stream into typed AgentSseEvent values. readAgentSse reads
 * lines from a BufferedReader and groups them into frames split by blank lines. It passes each
 * frame through emitFrame to parseAgentSse, and emitFrame adds each decoded event to the returned
 * list and hands it to the callback. parseAgentSse collects the event name and the joined data,
 * then decodeAgentSse parses the data as JSON. It checks for an auth-expired code before anything
 * else and then routes by event name to decoders for each type. Payloads that are malformed,
 * incomplete or of an unknown type come back as Ignored instead of throwing.
 */
package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.PublishDraftWire
import com.rennolix.app.core.network.RetrofitClient
import java.io.BufferedReader
import java.io.IOException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * A step id starts with a lowercase ASCII letter, followed by up to 31 lowercase letters, digits
 * or underscores, so it is 1 to 32 characters long: "load_slots" passes, while "Load" and "2nd" do
 * not.
 */
private val AGENT_STEP_ID = Regex("^[a-z][a-z0-9_]{0,31}$")
/**
 * Only these exact, case-sensitive status values are accepted; "Done" makes the step Ignored.
 */
private val AGENT_STEP_STATUS = setOf("running", "done", "failed")

/**
 * Each event reaches onEvent in the same order as the returned list, on the reading thread, before
 * the next line is read.
 */
@Throws(IOException::class)
fun readAgentSse(
    reader: BufferedReader,
    onEvent: (AgentSseEvent) -> Unit = {},
): List<AgentSseEvent> {
    val out = mutableListOf<AgentSseEvent>()
    // Lines get back the '\n' that readLine strips, so parseAgentSse can split the frame again.
    val frame = StringBuilder()
    var line = reader.readLine()
    while (line != null) {
        // A blank line ends an event; emitFrame does nothing on an empty buffer, so runs of blank
        // lines produce no empty events.
        if (line.isEmpty()) {
            emitFrame(frame, out, onEvent)
        } else {
            // 不 trim：前导空格属于 field value。
            frame.append(line).append('\n')
        }
        line = reader.readLine()
    }
    // A last frame that has no trailing blank line is still decoded at end of stream.
    emitFrame(frame, out, onEvent) // EOF
    return out
}

private fun emitFrame(
    frame: StringBuilder,
    out: MutableList<AgentSseEvent>,
    onEvent: (AgentSseEvent) -> Unit,
) {
    if (frame.isEmpty()) return
    val block = frame.toString()
    val parsed = parseAgentSse(block)
    // The buffer is cleared before the callbacks run, so it is empty for the next frame.
    frame.setLength(0)
    for (ev in parsed) {
        out.add(ev)
        onEvent(ev)
    }
}

/**
 * 解析整段 SSE 文本：
 * - `event: delta`               → data `{"text":"…"}`、`event: done` → data `{"threadId":"…"}`；
 * - `event: publish_draft` / `publish_draft_updated` → data 为 [PublishDraftWire]；
 * - `event: agent_step`          → data `{id,title,status,timestamp}`；
 * - `event: tool_call`           → data `{id,name,output?}`；
 * - `event: confirm_request`     → data `{confirmToken,action,summary,params,expiresIn}`；
 * - data 中 `code` 为 1002 的帧 → [AgentSseEvent.AuthExpired]；
 * - 缺 event 名按 `message` 处理；未知 event → [AgentSseEvent.Ignored]（不抛）。
 */
fun parseAgentSse(raw: String): List<AgentSseEvent> {
    val events = mutableListOf<AgentSseEvent>()
    var eventName = ""
    val data = StringBuilder()

    fun flush() {
        // A block with neither a name nor data, such as one holding only comment lines, produces
        // no event.
        if (eventName.isEmpty() && data.isEmpty()) return
        val payload = data.toString()
        events.add(decodeAgentSse(if (eventName.isEmpty()) "message" else eventName, payload))
        eventName = ""
        data.clear()
    }

    // Removing a trailing '\r' lets both LF and CRLF line endings work.
    for (rawLine in raw.split('\n')) {
        val line = rawLine.removeSuffix("\r")
        when {
            line.isEmpty() -> flush()
            line.startsWith(":") -> Unit // SSE 注释（心跳）
            else -> {
                val colon = line.indexOf(':')
                if (colon < 0) continue
                val field = line.substring(0, colon)
                var value = line.substring(colon + 1)
                // Only one leading space is removed: "data:  x" yields " x".
                if (value.startsWith(" ")) value = value.substring(1)
                // Other fields such as id or retry are dropped; if there are several event lines,
                // the last one wins.
                when (field) {
                    "event" -> eventName = value
                    "data" -> {
                        // "data: a" followed by "data: b" gives the payload "a\nb".
                        if (data.isNotEmpty()) data.append('\n')
                        data.append(value)
                    }
                }
            }
        }
    }
    flush()
    return events
}

private fun decodeAgentSse(name: String, data: String): AgentSseEvent {
    // Data that is not JSON becomes null instead of throwing, and the decoders then treat the
    // fields as absent.
    val parsed = runCatching { RetrofitClient.json.parseToJsonElement(data) }.getOrNull()
    // 流中 `code=1002` 优先识别为鉴权过期。
    if (decodeAuthExpired(parsed)) return AgentSseEvent.AuthExpired
    val root = parsed as? JsonObject
    // Missing fields default to ""; a threadId sent as a number becomes its text. The default name
    // "message" reaches the else branch and ends up as Ignored("message").
    return when (name) {
        "delta" -> AgentSseEvent.Delta((root?.get("text") as? JsonPrimitive)?.content ?: "")
        "done" -> AgentSseEvent.Done((root?.get("threadId") as? JsonPrimitive)?.content ?: "")
        else -> {
            // 其余事件（publish_draft 系列 / tool_call / agent_step / confirm_request）委托给 [decodeAgentDetailEvent]。
            decodeAgentDetailEvent(name, parsed)
        }
    }
}

/** 按 event 名解码详情事件；草案解码失败或未知 event → [AgentSseEvent.Ignored]。 */
fun decodeAgentDetailEvent(name: String, node: JsonElement?): AgentSseEvent =
    when (name) {
        "publish_draft", "publish_draft_updated" -> {
            // Any failure to deserialize turns into null, so a bad draft is ignored instead of
            // ending the stream.
            val wire = node?.let {
                runCatching {
                    RetrofitClient.json.decodeFromJsonElement(PublishDraftWire.serializer(), it)
                }.getOrNull()
            }
            if (wire == null) {
                AgentSseEvent.Ignored(name)
            } else {
                AgentSseEvent.PublishDraft(wire, name == "publish_draft_updated")
            }
        }
        "agent_step" -> decodeAgentStep(node as? JsonObject)
        "tool_call" -> decodeToolCall(node as? JsonObject)
        "confirm_request" -> decodeConfirmRequest(node as? JsonObject)
        else -> AgentSseEvent.Ignored(name)
    }

/** 日程子经纪人 `agent_step` 解码：4 字段齐且 id/status 合法才认；否则 [AgentSseEvent.Ignored]。 */
private fun decodeAgentStep(root: JsonObject?): AgentSseEvent {
    if (root == null) return AgentSseEvent.Ignored("agent_step")
    val id = text(root, "id")
    val title = text(root, "title")
    val status = text(root, "status")
    val timestamp = text(root, "timestamp")
    // text accepts numbers as well as strings, so a timestamp sent as 42 passes as "42"; a value
    // made only of whitespace counts as missing.
    if (id.isBlank() || title.isBlank() || status.isBlank() || timestamp.isBlank()) {
        return AgentSseEvent.Ignored("agent_step")
    }
    // `submit` 为前端保留 id，传输层拒收。
    if (id == "submit" || !AGENT_STEP_ID.matches(id) || status !in AGENT_STEP_STATUS) {
        return AgentSseEvent.Ignored("agent_step")
    }
    return AgentSseEvent.Step(id = id, title = title, status = status, timestamp = timestamp)
}

/** 流中鉴权兜底：顶层为对象且 `code` 为 JSON 数字或字符串，内容 == "1002"。 */
private fun decodeAuthExpired(parsed: JsonElement?): Boolean {
    val root = parsed as? JsonObject ?: return false
    val code = root["code"] as? JsonPrimitive ?: return false
    // The number 1002 and the string "1002" both have the content "1002" and match; 1002.0 does
    // not.
    return code.content == "1002"
}

/**
 * This takes the content of any JSON primitive, whereas string below accepts only JSON strings.
 */
private fun text(root: JsonObject, key: String): String = (root[key] as? JsonPrimitive)?.content ?: ""

private fun string(root: JsonObject, key: String): String =
    (root[key] as? JsonPrimitive)?.takeIf { it.isString }?.content ?: ""

/** 破坏性写操作确认请求解码：字段缺失或非法 → [AgentSseEvent.Ignored]。 */
private fun decodeConfirmRequest(root: JsonObject?): AgentSseEvent {
    val ignored = AgentSseEvent.Ignored("confirm_request")
    if (root == null) return ignored
    // A number in any of these three fields yields "", which makes the event Ignored.
    val token = string(root, "confirmToken")
    val action = string(root, "action")
    val summary = string(root, "summary")
    // params 必须是 JSON 对象。
    val params = root["params"] as? JsonObject ?: return ignored
    // expiresIn：宽松数字解码（兼容数字与数字字符串），须为正且换算毫秒不溢出。
    val expiresInSeconds =
        text(root, "expiresIn")
            .toLongOrNull()
            ?.takeIf { it in 1L..(Long.MAX_VALUE / 1_000L) }
            ?: return ignored
    // 仅空白串视为缺失。
    if (token.isBlank() || action.isBlank() || summary.isBlank()) return ignored
    // An expiresIn of 300 or "300" gives 300, while 0, -5 or 1.5 are ignored.
    return AgentSseEvent.ConfirmRequest(token, action, summary, params, expiresInSeconds)
}

private fun decodeToolCall(root: JsonObject?): AgentSseEvent {
    val ignored = AgentSseEvent.Ignored("tool_call")
    if (root == null) return ignored
    val id = string(root, "id")
    val name = string(root, "name")
    if (id.isBlank() || name.isBlank()) return ignored
    // The last argument only tells whether output is present and non-null; its content is not
    // passed on.
    return AgentSseEvent.ToolCall(id, name, root.isPresentNonNull("output"))
}

/** key 是否存在且不是 JSON null。 */
private fun JsonObject.isPresentNonNull(key: String): Boolean {
    // A missing key and an explicit JSON null both count as no value.
    val value = this[key] ?: return false
    return value !is JsonNull
}
