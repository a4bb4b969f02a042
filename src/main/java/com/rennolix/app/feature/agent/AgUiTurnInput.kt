/*
 * Builds the AG-UI run request body for a plain chat message and rejects any request it cannot
 * express. The companion's from returns null for anything other than a chat turn with valid text.
 * Otherwise it creates new run and message UUIDs and keeps the requested thread id as
 * reopenedThread, so the decoder can check the finished product thread against it.
 */
package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.AgentChatRequest
import java.util.UUID
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Validated AG-UI run input built from a chat request. */
class AgUiTurnInput private constructor(
    val threadId: String,
    val runId: String,
    val body: JsonObject,
    internal val reopenedThread: String?,
) {
    companion object {
        fun from(request: AgentChatRequest): AgUiTurnInput? {
            // After trimming, the text must be 1 to 16000 characters long and contain no NUL
            // character.
            val text = request.message?.trim()?.takeIf { it.isNotEmpty() && it.length <= 16000 && '\u0000' !in it } ?: return null
            if ((request.action != null && request.action != "chat") ||
                request.draft != null || request.attachmentIds.isNotEmpty() || request.location != null) return null
            val requested = request.threadId
            // A supplied thread id must be 32 lowercase hex digits; without one, a new random UUID
            // is used.
            if (requested != null && !requested.matches(productId)) return null
            val thread = requested ?: UUID.randomUUID().toString()
            val run = UUID.randomUUID().toString()
            return AgUiTurnInput(
                thread,
                run,
                buildJsonObject {
                    put("threadId", thread)
                    put("runId", run)
                    put("messages", buildJsonArray {
                        add(buildJsonObject {
                            put("id", UUID.randomUUID().toString())
                            put("role", "user")
                            put("content", text)
                        })
                    })
                    put("state", buildJsonObject {})
                    put("tools", buildJsonArray {})
                    put("context", buildJsonArray {})
                    put("forwardedProps", buildJsonObject {
                        // forwardedProps carries productThreadId only when a thread is being
                        // reopened.
                        if (requested != null) put("productThreadId", requested)
                    })
                },
                requested,
            )
        }
    }
}
