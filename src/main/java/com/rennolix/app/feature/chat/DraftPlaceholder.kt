/*
 * Builds a text field's decoration lambda: while the draft is empty it emits a placeholder, and in
 * every case it then draws the field's inner content.
 */
package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.warmInk2

internal class DraftPlaceholder(
    private val session: ChatSession,
    private val draft: MutableState<TextFieldValue>
) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(inner: @Composable () -> Unit) {
        // Reading draft.value here makes typing the first character recompose this lambda and drop
        // the placeholder.
        if (draft.value.text.isEmpty()) {
            Text(// The placeholder says so when text messages are disabled for this session.
                if (session.textEnabled) "说点什么" else "该订单未开启文字消息",
                color = warmInk2,
                style = RennolixType.body
            )
        }
        // Runs on every path, so the field stays drawn whether or not the placeholder was emitted
        // before it.
        inner()
    }
}
