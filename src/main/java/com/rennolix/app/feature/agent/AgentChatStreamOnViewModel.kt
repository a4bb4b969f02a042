/*
 * Runs the model's stream producer in a child coroutine, handing each event to onEvent in order,
 * then returns the producer's turn.
 */
package com.rennolix.app.feature.agent

import com.rennolix.app.core.network.AgentChatRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope

/** producer 把事件写入 events，这里逐条交给 onEvent，结束后返回 producer 的结果。 */
internal suspend fun CoroutineScope.collectStreamOnViewModel(
    model: AgentChatViewModel,
    request: AgentChatRequest,
    onEvent: (AgentSseEvent) -> Unit,
): AgentTurn = coroutineScope {
    // Unlimited capacity lets the producer send without suspending, however slowly onEvent runs.
    val events = Channel<AgentSseEvent>(Channel.UNLIMITED)
    val producer = async { model.produceStreamEvents(request, events) }
    for (event in events) onEvent(event)
    producer.await()
}
