package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.AgentChatRequest
import kotlinx.coroutines.channels.Channel

private suspend fun AgentChatViewModel.streamTurn(
    request: AgentChatRequest,
    events: Channel<AgentSseEvent>,
): AgentTurn = try {
        agentChat.stream(request) { event -> events.trySend(event) }
    } finally {
        // Closing in finally ends the consumer's loop even when streaming throws.
        events.close()
    }
