package com.rennolix.app.feature.agent

/**
 * 经纪人 thinking 条目：日程子经纪人的进度，由 SSE `agent_step` 事件承载。
 *
 * [status] 按上游原文透传（`running` / `done` / `failed`）。[id] 由解析器按小写字母、数字、下划线校验。
 */
data class AgentStep(
    val id: String,
    val title: String,
    val status: String, // running | done | failed（上游原文透传）
    val timestamp: String,
)
