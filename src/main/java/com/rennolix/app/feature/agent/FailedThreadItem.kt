/*
 * Shows the error text of a failed thread load, plus a retry button that reopens the conversation
 * with the same seed, thread id, start flag and draft the screen was opened with.
 */
package com.rennolix.app.feature.agent

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.ink2

private class FailedThreadItem(
    private val load: SelectedThreadState,
    private val viewModel: AgentChatViewModel,
    private val seed: String?,
    private val initialThreadId: String?,
    private val startNew: Boolean,
    private val initialDraft: String?,
) {
    @Composable
    operator fun invoke() {
        // Throws ClassCastException unless load is SelectedThreadState.Failed.
        val message = (load as SelectedThreadState.Failed).message
        Column {
            Text(
                text = message,
                color = ink2,
                style = RennolixType.body,
            )
            // Keyed on every captured argument, so a change to any of them rebuilds the retry
            // action; a null seed or draft is passed as an empty string.
            TextButton(
                onClick =
                    remember(viewModel, seed, initialThreadId, startNew, initialDraft) {
                        { viewModel.openConversation(seed.orEmpty(), initialThreadId, startNew, initialDraft.orEmpty()) }
                    },
            ) {
                Text("重试")
            }
        }
    }
}
