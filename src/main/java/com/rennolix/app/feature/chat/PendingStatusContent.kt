/*
 * Renders the status of an unsent message: its label, then a caption, and only when an error is
 * set, retry and discard buttons that act through the view model.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink3
import com.rennolix.app.core.designsystem.risk

@Composable
internal fun PendingStatusContent(
    label: String,
    pending: DmPending,
    chatViewModel: ChatViewModel,
    session: ChatSession,
) {
    Text(label, style = RennolixType.body, color = ink)
    // With no error the caption reads 发送中… (sending) in ink3; otherwise the error string itself is
    // shown in the risk colour.
    Text(
        pending.error ?: "发送中…",
        style = RennolixType.caption,
        color = if (pending.error == null) ink3 else risk,
    )
    if (pending.error != null) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            TextButton(
                onClick = remember(chatViewModel, session, pending) {
                    RetryPending(chatViewModel, session, pending)
                },
            ) { Text("重试") }
            TextButton(
                onClick = remember(chatViewModel, session, pending) {
                    DiscardPending(chatViewModel, session, pending)
                },
            ) { Text("丢弃") }
        }
    }
}
