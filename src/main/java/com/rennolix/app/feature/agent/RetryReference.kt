/*
 * AgentFailureItem remembers one of these as the banner's retry callback.
 */
package com.rennolix.app.feature.agent

/** Bound reference to [AgentChatViewModel.retry]. */
internal class RetryReference(private val viewModel: AgentChatViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.retry()
    }
}
