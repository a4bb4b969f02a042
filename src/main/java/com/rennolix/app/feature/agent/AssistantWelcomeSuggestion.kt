/*
 * Renders a single suggestion string, fixed at construction, as caption-styled text in warmInk
 * whenever the instance is invoked as a composable.
 */
package com.rennolix.app.feature.agent

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.warmInk

internal class AssistantWelcomeSuggestion(
    private val suggestion: String,
) {

    @Composable
    operator fun invoke() {
        Text(
            text = suggestion,
            color = warmInk,
            style = RennolixType.caption,
        )
    }
}
