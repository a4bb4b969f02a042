/*
 * Renders an agent's step-by-step progress as a tappable panel, plus a separate one-line hint
 * shown while analysis runs. The panel holds no state of its own: it reads the expanded flag and
 * the step list from AgentThinking and reports header taps through onToggle. The caller must flip
 * expanded and recompose for the panel to open or close. Each step's status string picks the
 * marker drawn before its title.
 */
package com.rennolix.app.feature.agent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.risk
import com.rennolix.app.core.designsystem.trust

// Collapsible panel listing the agent's steps; when collapsed, the header shows the latest step title.
@Composable
fun AgentThinkingPanel(
    thinking: AgentThinking,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // With no steps the title is empty, so the header falls back to the bare label.
    val title = thinking.steps.lastOrNull()?.title ?: ""
    // A collapsed panel whose last step is "Search" shows "思考过程 · Search". An expanded panel
    // always shows the bare label, because the step titles are listed below it.
    val header = if (!thinking.expanded && title.isNotEmpty()) "思考过程 · $title" else "思考过程"
    Column(modifier = modifier.fillMaxWidth()) {
        Text(
            text = header,
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(vertical = Spacing.xs),
            color = ink,
            style = RennolixType.body,
        )
        if (thinking.expanded) {
            for (step in thinking.steps) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = Spacing.xs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Status is matched by exact string. Any other value, including a different
                    // letter case, draws no marker, but the title still renders.
                    when (step.status) {
                        "running" -> CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = brand,
                            strokeWidth = 2.dp,
                        )
                        "done" -> Text(text = "完成", color = trust, style = RennolixType.caption)
                        "failed" -> Text(text = "失败", color = risk, style = RennolixType.caption)
                        else -> {}
                    }
                    // The start padding still applies when no marker was drawn, so every title is
                    // indented the same way.
                    Text(
                        text = step.title,
                        modifier = Modifier.padding(start = Spacing.s),
                        color = ink,
                        style = RennolixType.body,
                    )
                }
            }
        }
    }
}

// Hint shown while the agent is still analyzing the request.
@Composable
fun AgentAnalyzingHint(modifier: Modifier = Modifier) {
    // This uses ink2 and only top padding, so it reads as secondary text under whatever precedes
    // it.
    Text(
        text = "正在分析需求…",
        modifier = modifier
            .fillMaxWidth()
            .padding(top = Spacing.s),
        color = ink2,
        style = RennolixType.body,
    )
}
