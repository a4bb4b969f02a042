/*
 * Wraps send as a no-argument callback; each invocation calls send once.
 */
package com.rennolix.app.feature.agent

/** Bound reference to [AgentChatViewModel.send]. */
private class SendReference(private val viewModel: AgentChatViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.send()
    }
}
