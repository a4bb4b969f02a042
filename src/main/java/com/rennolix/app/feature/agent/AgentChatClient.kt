/*
 * Declares a streaming chat call with an optional event callback that returns an AgentTurn.
 */
package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.AgentChatRequest

interface AgentChatClient {
    suspend fun stream(request: AgentChatRequest, onEvent: (AgentSseEvent) -> Unit = {}): AgentTurn
}
