/*
 * Provides agent chat screen pieces: a helper that passes picked attachment URIs, with the
 * context's content resolver, to AgentChatViewModel, and a Compose welcome card whose suggestion
 * chips report the tapped text back to the caller. The two share no state, and the card changes
 * nothing itself: it only calls onSuggestion.
 */
package com.rennolix.app.feature.agent

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.warmFill
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmLine

// Hands the attachments picked in the chat screen to the view model.
private fun onAttachmentsPicked(
    model: AgentChatViewModel,
    context: Context,
    uris: List<Uri>
) {
    // The resolver is taken from the given context on each call, and the view model receives the
    // resolver instead of the Context.
    val contentResolver = context.contentResolver
    model.addAttachments(contentResolver, uris)
}

// Welcome card with the assistant's name and a row of suggestion chips.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AssistantWelcome(assistantName: String, onSuggestion: (String) -> Unit) {
    // One shape serves both the clip and the border. Clipping before the background rounds the
    // fill, and padding last keeps the content inside the outline.
    val shape = RoundedCornerShape(16.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(card)
            .border(1.dp, warmLine, shape)
            .padding(Spacing.l)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.s),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is fixed at 38dp so the header height stays the same for any assistant
            // name.
            AssistantIcon(assistantName, Modifier.size(38.dp))
            Column {
                Text(
                    assistantName,
                    color = warmInk,
                    style = RennolixType.cardTitle
                )
                Text(
                    "\u8bf4\u51fa\u4f60\u7684\u9700\u6c42\uff0c\u6211\u6765\u5e2e\u4f60\u68b3\u7406\u3002",
                    color = ink2,
                    style = RennolixType.body
                )
            }
        }
        // This separates the header row from the chips.
        Spacer(Modifier.height(Spacing.s))
        // FlowRow wraps chips onto new lines when the width runs out. Spacing is only horizontal,
        // so wrapped lines sit with no vertical gap.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(Spacing.s)) {
            // Each chip sends back exactly the text it shows. An empty list renders no chips, but
            // the card and header still appear.
            agentSuggestions.forEach { suggestion ->
                AssistChip(
                    onClick = { onSuggestion(suggestion) },
                    label = { Text(suggestion) },
                    shape = RoundedCornerShape(24.dp),
                    colors = AssistChipDefaults.assistChipColors(containerColor = warmFill)
                )
            }
        }
    }
}
