/*
 * Fixed chat strings; classifyAgentTurn also matches MAINTENANCE against stream deltas.
 */
package com.rennolix.app.feature.agent

object AgentChatCopy {
    const val TRANSPORT = "这次没连上助手。"
    const val AUTH = "登录已失效，请重新登录"
    const val MAINTENANCE = "AI 助手升级维护中，暂不可用，请稍后再试"
    const val ANALYZING = "正在分析需求…"
    const val PROGRESS = "正在理解你的发单需求…"
    const val RETRY_CONVERSATION = "重试"
}
