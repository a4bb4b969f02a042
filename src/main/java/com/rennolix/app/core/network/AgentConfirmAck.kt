/*
 * Serializable acknowledgement from the confirm call, carrying the run id and decision.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentConfirmAck(
    val runId: String,
    val decision: String,
)
