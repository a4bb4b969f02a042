/*
 * Adapts history.refresh() to a no-argument callback, such as an onClick handler.
 */
package com.rennolix.app.navigation

import com.rennolix.app.feature.agent.AgentHistoryViewModel

private class RefreshAction(
    private val history: AgentHistoryViewModel,
) : () -> Unit {
    override fun invoke() {
        history.refresh()
    }
}
