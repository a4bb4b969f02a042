/*
 * Sets the composer's quoted reply from a message fixed at construction, then hands focus back to
 * the composer.
 */
package com.rennolix.app.feature.activities

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.rennolix.app.core.network.ActivityChatMessageDto
import com.rennolix.app.core.network.ActivityChatReply

internal class QuoteAction(
    private val message: ActivityChatMessageDto,
    private val quote: MutableState<ActivityChatReply?>,
    private val composerFocus: FocusRequester,
    private val keyboard: SoftwareKeyboardController?,
    private val stickersOpen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Builds the reply from the message id, the name from activityChatSenderName and the
        // message content, with the last argument set to true.
        quote.value = ActivityChatReply(
            message.id,
            activityChatSenderName(message),
            message.content,
            true
        )
        // Runs after the quote is set, so the composer regains focus with the reply already in
        // place.
        focusComposer(composerFocus, keyboard, stickersOpen)
    }
}
