/*
 * Renders an agent failure as a full-width column: the message text first, then up to two buttons
 * that call back to the caller. The AgentFailure flags showManual and showRetry decide which
 * buttons appear, and they can appear together or not at all.
 */
package com.rennolix.app.feature.agent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.RennolixSecondaryButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink

// Shows a failure message, with optional buttons to publish manually or retry.
@Composable
fun AgentFailureBanner(
    failure: AgentFailure,
    onOpenPublish: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = Spacing.s),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The check is exact string equality, so only that one message is swapped for the fixed
        // replacement text; any other message, even one differing slightly, is shown as is.
        Text(
            text = if (failure.message == "AI 助手升级维护中，暂不可用，请稍后再试") {
                "有伴助手正在维护，请稍后再试。"
            } else {
                failure.message
            },
            style = RennolixType.body,
            color = ink,
        )
        // This gap is always added, even when neither button is shown.
        Spacer(Modifier.height(Spacing.s))
        if (failure.showManual) {
            RennolixButton("去手动发单", onClick = onOpenPublish, modifier = Modifier.fillMaxWidth())
        }
        if (failure.showRetry) {
            // Because this spacer belongs to the retry branch, hiding the manual button leaves two
            // Spacing.s gaps above retry.
            Spacer(Modifier.height(Spacing.s))
            RennolixSecondaryButton("再试一次", onClick = onRetry, modifier = Modifier.fillMaxWidth())
        }
    }
}
