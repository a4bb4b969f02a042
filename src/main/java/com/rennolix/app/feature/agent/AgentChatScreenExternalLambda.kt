package com.rennolix.app.feature.agent

import androidx.compose.runtime.Composable

/** Re-invokes [AgentChatScreen] with the captured arguments. */
private class AgentChatScreenExternalLambda(
    private val seed: String?,
    private val onBack: () -> Unit,
    private val onSelectThread: (String) -> Unit,
    private val onNewThread: () -> Unit,
    private val onOpenSettings: () -> Unit,
    private val onOpenPublish: () -> Unit,
    private val onClose: () -> Unit,
    private val initialThreadId: String?,
    private val startNew: Boolean,
    private val initialDraft: String?,
    private val assistantName: String,
    private val viewModel: AgentChatViewModel
) {
    @Composable
    operator fun invoke() {
        // The leading arguments pass by position, so field order must match AgentChatScreen's parameters;
        // swapping two String? or () -> Unit fields would still compile.
        AgentChatScreen(seed.orEmpty(), onBack, { id -> onSelectThread(id.toString()) }, onNewThread, onOpenSettings, onOpenPublish, onClose, initialThreadId, startNew, initialDraft = initialDraft.orEmpty(), assistantName = assistantName, viewModel = viewModel)
    }
}
