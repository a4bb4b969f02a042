/*
 * Renders a publish guide banner whose body depends on the guide's kind: a commitment card for
 * COMMITMENT, otherwise retry and dismiss buttons, with a real-name button added for REALNAME. The
 * banner keeps no state of its own. Every click goes to a callback the caller supplies, and the
 * checkbox state is passed in and reported back through onCheckedChange. The two helpers are pure:
 * one maps screen height in dp to a line limit for the agent input, and the other decides whether
 * the analyzing hint shows.
 */
package com.rennolix.app.feature.agent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.brandSoft
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.onBrand
import com.rennolix.app.feature.compliance.NoCrimeCommitmentCard

// This file holds part of the agent chat screen's top-level helpers: the publish guide banner
// and two pure layout helpers.

@Composable
fun PublishGuideBanner(
    guide: PublishGuide,
    onRealname: () -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    commitmentText: String = "",
    commitmentChecked: Boolean = false,
    onCheckedChange: (Boolean) -> Unit = {},
    onPublishClick: () -> Unit = {},
) {
    // The top padding is applied before clip and background, so that gap stays transparent, while
    // the later padding insets the text inside the tinted rounded box.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = Spacing.S)
            .clip(RoundedCornerShape(16.dp))
            .background(brandSoft)
            .padding(Spacing.M),
    ) {
        Text(
            guide.message,
            style = RennolixType.body,
            color = ink,
        )
        // The commitment parameters are read only in this branch, and their defaults let callers
        // for other kinds leave them out.
        if (guide.kind == GuideKind.COMMITMENT) {
            // The commitment guide shows the commitment card instead of the action buttons.
            NoCrimeCommitmentCard(
                commitmentText = commitmentText,
                checked = commitmentChecked,
                onCheckedChange = onCheckedChange,
                submitting = false,
                onConfirm = onPublishClick,
                modifier = Modifier.padding(top = Spacing.S),
            )
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = Spacing.S),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Only the REALNAME kind gets this button, so every other non-commitment kind
                // shows just retry and dismiss.
                if (guide.kind == GuideKind.REALNAME) {
                    Button(
                        onClick = onRealname,
                        modifier = Modifier.height(40.dp),
                        shape = RoundedCornerShape(20.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = brand, contentColor = onBrand),
                    ) { Text("去实名") }
                }
                TextButton(onClick = onRetry) { Text("重试") }
                TextButton(onClick = onDismiss) { Text("取消") }
            }
        }
    }
}


/**
 * Both bounds are exclusive, so a height of 599 gives 3 lines, 650 gives 4, and 720 gives 6.
 */
fun agentInputMaxLines(screenHeightDp: Int): Int =
    when {
        screenHeightDp < 600 -> 3
        screenHeightDp < 720 -> 4
        else -> 6
    }

/**
 * Once the turn has any step, the hint hides even if analysis is still running.
 */
fun showAnalyzingHint(analyzing: Boolean, turnHasSteps: Boolean): Boolean =
    analyzing && !turnHasSteps
