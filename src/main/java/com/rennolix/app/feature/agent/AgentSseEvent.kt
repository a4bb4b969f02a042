/*
 * Models each event kind as one subtype of a sealed class, so an exhaustive when over
 * AgentSseEvent must cover every case.
 */
package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.PublishDraftWire
import kotlinx.serialization.json.JsonObject

sealed class AgentSseEvent {
    data class ToolCall(val id: String, val name: String, val completed: Boolean) : AgentSseEvent()
    data class Step(val id: String, val title: String, val status: String, val timestamp: String) : AgentSseEvent()
    data class PublishDraft(val wire: PublishDraftWire, val updated: Boolean) : AgentSseEvent()
    /**
     * A plain class, not a data class, so equality is by identity and no copy is generated.
     */
    class ConfirmRequest(val token: String, val action: String, val summary: String, val params: JsonObject, val expiresIn: Long) : AgentSseEvent()
    data class Delta(val text: String) : AgentSseEvent()
    data class Done(val threadId: String) : AgentSseEvent()
    data object AuthExpired : AgentSseEvent()
    data class Ignored(val name: String) : AgentSseEvent()
}
