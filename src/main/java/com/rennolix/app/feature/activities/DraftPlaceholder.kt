/*
 * Draws a hint over the chat composer only while the draft text is empty.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.ink3

@Composable
private fun DraftPlaceholder(
    draft: MutableState<TextFieldValue>,
    inner: @Composable () -> Unit
) {
    if (draft.value.text.isEmpty()) {
        Text("和大家聊聊这个活动", color = ink3, style = RennolixType.body)
    }
    // Runs in either case, so the field itself draws with or without the hint.
    inner()
}
