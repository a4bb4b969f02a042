/*
 * Shows the assistant welcome; tapping a suggestion puts its text into the chat input and moves
 * focus to the input field.
 */
package com.rennolix.app.feature.agent

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

private class AssistantWelcomeItem(private val assistantName: String, private val viewModel: AgentChatViewModel, private val inputFocus: FocusRequester) {
    @Composable
    operator fun invoke() {
        // Remembered per viewModel, so recompositions reuse one callback.
        val onSuggestionClick = remember(viewModel) { { suggestion: String ->
            viewModel.onInputChange(suggestion)
            inputFocus.requestFocus()
        } }
        AssistantWelcome(assistantName, onSuggestionClick)
    }
}
