/*
 * Serializable body for the confirm call: a confirm token plus a decision string.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
class AgentConfirmDecisionRequest(
    val confirmToken: String,
    val decision: String,
)
