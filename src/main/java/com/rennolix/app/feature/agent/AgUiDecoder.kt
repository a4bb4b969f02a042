/*
 * Checks a stream of AG-UI JSON frames for one run and turns the accepted ones into AgentSseEvent
 * callbacks. Each call to frame returns null to keep reading, FAILED on any protocol breach, or
 * FINISHED once a valid RUN_FINISHED arrives. A RUN_STARTED frame whose thread and run ids match
 * the input must come first. After that, the decoder tracks the open assistant message, the open
 * tool calls and a first-in-first-out queue of step ids for each step name across calls, and the
 * run may only finish once all of them are closed.
 */
package com.rennolix.app.feature.agent

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Translates validated AG-UI frames into Rennolix-facing SSE events. */
internal class AgUiDecoder(
    val input: AgUiTurnInput,
    val emit: (AgentSseEvent) -> Unit,
) {
    /**
     * Set once by a matching RUN_STARTED; until then every other frame type fails.
     */
    private var started = false
    /**
     * Id of the assistant message between TEXT_MESSAGE_START and its END; only one may be open at
     * a time.
     */
    private var assistantMessage: String? = null
    private var stepCount = 0
    private val steps = mutableMapOf<String, ArrayDeque<String>>()
    /**
     * Maps each open tool call id to its tool name; TOOL_CALL_START adds an entry and
     * TOOL_CALL_RESULT removes it.
     */
    private val tools = mutableMapOf<String, String>()

    fun frame(frame: JsonObject): AgUiStreamEnd? {
        val type = frame.string("type") ?: return AgUiStreamEnd.FAILED
        if (type == "RUN_ERROR") {
            // The listed error codes also raise AuthExpired before the failure is returned.
            if ((frame["code"] as? JsonPrimitive)?.content in setOf("1002", "UNAUTHORIZED", "AUTH_EXPIRED")) emit(AgentSseEvent.AuthExpired)
            return AgUiStreamEnd.FAILED
        }
        if (type == "RUN_STARTED") return if (!started && frame.matchesRun()) {
            started = true
            null
        } else AgUiStreamEnd.FAILED
        if (!started) return AgUiStreamEnd.FAILED

        return when (type) {
            "TEXT_MESSAGE_START" -> {
                if (assistantMessage != null || frame.string("role") != "assistant") AgUiStreamEnd.FAILED
                else {
                    assistantMessage = frame.id("messageId") ?: return AgUiStreamEnd.FAILED
                    null
                }
            }
            "TEXT_MESSAGE_END", "TEXT_MESSAGE_CONTENT" -> {
                val current = assistantMessage
                if (current == null || current != frame.id("messageId")) AgUiStreamEnd.FAILED
                else if (type == "TEXT_MESSAGE_END") { assistantMessage = null; null }
                else { emit(AgentSseEvent.Delta(frame.string("delta") ?: return AgUiStreamEnd.FAILED)); null }
            }
            "TOOL_CALL_START" -> {
                val id = frame.id("toolCallId") ?: return AgUiStreamEnd.FAILED
                val name = frame.id("toolCallName") ?: return AgUiStreamEnd.FAILED
                if (tools.put(id, name) != null) return AgUiStreamEnd.FAILED
                emit(AgentSseEvent.ToolCall(id, name, false)); null
            }
            "TOOL_CALL_ARGS" -> {
                if (frame.id("toolCallId") !in tools) AgUiStreamEnd.FAILED else null
            }
            "TOOL_CALL_END" -> if (frame.id("toolCallId") !in tools) AgUiStreamEnd.FAILED else null
            "TOOL_CALL_RESULT" -> {
                val id = frame.id("toolCallId") ?: return AgUiStreamEnd.FAILED
                val name = tools.remove(id) ?: return AgUiStreamEnd.FAILED
                emit(AgentSseEvent.ToolCall(id, name, true)); null
            }
            "STEP_STARTED", "STEP_FINISHED" -> {
                val protocolName = frame.id("stepName") ?: return AgUiStreamEnd.FAILED
                // Step ids are numbered across the whole run and queued under the step name: two
                // STEP_STARTED frames named plan get agui-step-1 and agui-step-2, and the first
                // STEP_FINISHED for plan takes agui-step-1.
                val id = if (type == "STEP_STARTED") "agui-step-${++stepCount}".also {
                    steps.getOrPut(protocolName) { ArrayDeque() }.addLast(it)
                } else steps[protocolName]?.removeFirst() ?: return AgUiStreamEnd.FAILED
                // Removing the emptied queue lets the steps.isNotEmpty() check in RUN_FINISHED
                // treat the step as closed.
                if (type == "STEP_FINISHED" && steps[protocolName]?.isEmpty() == true) steps.remove(protocolName)
                val title = (frame["metadata"] as? JsonObject)?.id("title") ?: protocolName
                emit(AgentSseEvent.Step(id, title, if (type == "STEP_STARTED") "running" else "done",
                    (frame["timestamp"] as? JsonPrimitive)?.content ?: "")); null
            }
            "CUSTOM" -> {
                val name = frame.string("name") ?: return null
                when {
                    name.startsWith("rennolix.legacy.") -> {
                        // Names under the legacy prefix are passed on without that prefix, and any
                        // result other than Ignored is emitted.
                        decodeAgentDetailEvent(name.removePrefix("rennolix.legacy."), frame["value"]).takeUnless {
                            it is AgentSseEvent.Ignored
                        }?.let(emit)
                        null
                    }
                    name == "rennolix.confirm_request" || name == "rennolix.publish_draft" -> AgUiStreamEnd.FAILED
                    else -> null
                }
            }
            "RUN_FINISHED" -> if (!frame.matchesRun() || assistantMessage != null ||
                steps.isNotEmpty() || tools.isNotEmpty()) AgUiStreamEnd.FAILED else {
                // The result must carry a productThreadId of 32 lowercase hex digits that equals
                // the reopened thread when one was requested; only then is Done emitted and
                // FINISHED returned.
                val product = (frame["result"] as? JsonObject)?.id("productThreadId") ?: return AgUiStreamEnd.FAILED
                if (!product.matches(productId) || (input.reopenedThread != null && input.reopenedThread != product)) AgUiStreamEnd.FAILED
                else { emit(AgentSseEvent.Done(product)); AgUiStreamEnd.FINISHED }
            }
            else -> null
        }
    }

    /**
     * Only string-typed JSON primitives count, so numbers and booleans read as null.
     */
    private fun JsonObject.string(key: String): String? =
        (this[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
    private fun JsonObject.id(key: String): String? = string(key)?.takeIf { it.isNotBlank() }
    private fun JsonObject.matchesRun(): Boolean =
        id("threadId") == input.threadId && id("runId") == input.runId
}
