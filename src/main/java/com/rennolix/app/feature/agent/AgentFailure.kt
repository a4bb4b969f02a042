/*
 * Holds a failure message plus flags for showing manual and retry.
 */
package com.rennolix.app.feature.agent

data class AgentFailure(
    val message: String,
    val showManual: Boolean,
    val showRetry: Boolean,
)
