/*
 * Adapts text-field edits into a reusable function object that passes each new value, together
 * with the shared draft and mention states, on to updateDraft.
 */
package com.rennolix.app.feature.activities

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.rennolix.app.core.network.ActivityChatMention

private class DraftChangeHandler(
    private val draft: MutableState<TextFieldValue>,
    private val mentions: MutableState<List<ActivityChatMention>>
) : (TextFieldValue) -> Unit {
    override fun invoke(value: TextFieldValue) {
        updateDraft(draft, mentions, value)
    }
}
