/*
 * Outcome of an agent turn: events plus a partial-failure flag, or a failure kind.
 */
package com.rennolix.app.feature.agent

sealed class AgentTurn {
    data class Completed(val events: List<AgentSseEvent>, val failedAfterPartial: Boolean) : AgentTurn()

    data class Failed(val kind: AgentFailureKind) : AgentTurn()
}
