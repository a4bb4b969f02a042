/*
 * Bundles the composer's draft and mention states, focus and keyboard handles, sticker-panel flag,
 * snackbar and coroutine scope so that picking a participant takes a single call. query and
 * keyboard may be null and are passed through as they are.
 */
package com.rennolix.app.feature.activities

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import com.rennolix.app.core.network.ActivityChatMention
import com.rennolix.app.core.network.ActivityChatParticipant
import kotlinx.coroutines.CoroutineScope

internal class MentionInsertAction(
    private val query: ActivityChatMentionQuery?,
    private val scope: CoroutineScope,
    private val draft: MutableState<TextFieldValue>,
    private val snackbar: SnackbarHostState,
    private val mentions: MutableState<List<ActivityChatMention>>,
    private val composerFocus: FocusRequester,
    private val keyboard: SoftwareKeyboardController?,
    private val stickersOpen: MutableState<Boolean>
) : (ActivityChatParticipant) -> Unit {
    override fun invoke(participant: ActivityChatParticipant) {
        // Forwards every captured value plus the chosen participant to insertMention with a final
        // false argument. The MutableState objects are shared with the composer, so any writes
        // insertMention makes to them show up there.
        insertMention(
            query,
            scope,
            draft,
            snackbar,
            mentions,
            composerFocus,
            keyboard,
            stickersOpen,
            participant,
            false
        )
    }
}
