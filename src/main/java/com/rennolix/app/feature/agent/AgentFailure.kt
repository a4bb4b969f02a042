package com.rennolix.app.feature.agent

/**
 * showManual and showRetry are independent; either, both or neither may be set.
 * retryEnabled only enables or disables a shown retry button.
 */
data class AgentFailure(
    val message: String,
    val showManual: Boolean = false,
    val showRetry: Boolean,
    val retryEnabled: Boolean = true,
)
