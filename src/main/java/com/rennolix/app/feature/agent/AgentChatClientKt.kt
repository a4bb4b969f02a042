/*
 * Classifies one turn's SSE events into an AgentTurn, checking failure kinds before deciding
 * whether a completed turn counts as interrupted.
 */
@file:JvmName("AgentChatClientKt")

package com.rennolix.app.feature.agent

fun classifyAgentTurn(events: List<AgentSseEvent>): AgentTurn {
    // Auth expiry wins over every other event, even a valid Done.
    if (events.any { it is AgentSseEvent.AuthExpired }) return AgentTurn.Failed(AgentFailureKind.UNAUTHORIZED)
    if (events.isEmpty()) return AgentTurn.Failed(AgentFailureKind.TRANSPORT)
    val deltas = events.filterIsInstance<AgentSseEvent.Delta>().map { it.text }
    // A delta matches only if, after trimming, it equals the maintenance text exactly.
    if (deltas.any { it.trim() == AgentChatCopy.MAINTENANCE }) return AgentTurn.Failed(AgentFailureKind.DISABLED)
    // 无 done、或流内已含友好系统话术时都视为未完成。
    val interrupted = events.none { it is AgentSseEvent.Done && it.threadId.isNotBlank() } ||
        deltas.any { it.contains("本轮超时中断") || it.contains("助手开小差了") || it.contains("本轮失败") ||
            it.contains("助手服务异常") || it.contains("本轮模型响应未完成") }
    return AgentTurn.Completed(events, interrupted)
}
