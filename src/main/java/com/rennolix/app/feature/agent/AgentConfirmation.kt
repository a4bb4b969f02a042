package com.rennolix.app.feature.agent

/** 一次授权请求及其当前状态。 */
data class AgentConfirmation(
    val request: AgentSseEvent.ConfirmRequest,
    val userMessageId: Long,
    val status: AgentConfirmationStatus = AgentConfirmationStatus.PENDING,
)
