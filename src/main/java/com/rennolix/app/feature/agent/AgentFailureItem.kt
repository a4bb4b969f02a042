/*
 * Shows the failure banner for state, passing onOpenPublish through unchanged and routing its
 * retry action to the view model's retry.
 */
package com.rennolix.app.feature.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class AgentFailureItem(
    private val state: AgentFailure,
    private val onOpenPublish: () -> Unit,
    private val viewModel: AgentChatViewModel,
) {
    @Composable
    operator fun invoke() {
        // Recompositions reuse one retry callback until viewModel changes.
        val onRetry =
            remember(viewModel) {
                RetryReference(viewModel)
            }
        AgentFailureBanner(
            failure = state,
            onOpenPublish = onOpenPublish,
            onRetry = onRetry,
        )
    }
}
