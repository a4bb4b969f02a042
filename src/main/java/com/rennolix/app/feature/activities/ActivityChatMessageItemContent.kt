/*
 * Renders one row of the activity chat list. It takes the message at the given index, reads the
 * current user id and the timeline focus, and builds remembered callbacks for selecting the
 * sender, inserting a mention, quoting and jumping to a message. It passes the shared draft,
 * mention, quote and sticker-panel state holders into those callbacks, then hands the message,
 * flags and callbacks to ChatRow.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import com.rennolix.app.core.network.ActivityChatMention
import com.rennolix.app.core.network.ActivityChatMessageDto
import com.rennolix.app.core.network.ActivityChatParticipant
import com.rennolix.app.core.network.ActivityChatReply
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the screen-level state and services once, so the lazy list can reuse this instance and
 * call it for each item index.
 */
internal class ActivityChatMessageItemContent(
    private val items: List<ActivityChatMessageDto>,
    private val selectedUserIdDelegate: MutableState<Long?>,
    private val query: ActivityChatMentionQuery?,
    private val draftDelegate: MutableState<TextFieldValue>,
    private val coroutineScope: CoroutineScope,
    private val mentionsDelegate: MutableState<List<ActivityChatMention>>,
    private val keyboard: SoftwareKeyboardController?,
    private val quoteDelegate: MutableState<ActivityChatReply?>,
    private val viewModel: ActivityChatViewModel,
    private val publicId: String,
    private val myUserIdDelegate: State<Long>,
    private val timelineDelegate: State<ActivityChatTimeline>,
    private val snackbar: SnackbarHostState,
    private val composerFocus: FocusRequester,
    private val stickersOpenDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be within items, or the list access throws IndexOutOfBoundsException.
        val message = items[index]
        // Reading .value during composition makes the row recompose when the user id or the
        // timeline changes.
        val myUserId = myUserIdDelegate.value
        // A null focus never highlights. For example, a focus messageId of 42 highlights only the
        // message whose id is 42.
        val highlighted = timelineDelegate.value.focus?.messageId == message.id
        // The select callback is rebuilt only when its state holder or the message instance
        // changes.
        val selectUser: () -> Unit = remember(selectedUserIdDelegate, message) {
            SenderSelectAction(message, selectedUserIdDelegate)
        }
        // The keys leave out snackbar, composerFocus and stickersOpenDelegate, so a new instance
        // of any of these alone does not rebuild the callback.
        val sendMention: (ActivityChatParticipant) -> Unit =
            remember(query, draftDelegate, coroutineScope, mentionsDelegate, keyboard) {
                MentionInsertAction(
                    query,
                    coroutineScope,
                    draftDelegate,
                    snackbar,
                    mentionsDelegate,
                    composerFocus,
                    keyboard,
                    stickersOpenDelegate,
                )
            }
        // Keyed on the message, so each row quotes its own message.
        val quote: () -> Unit = remember(quoteDelegate, message, keyboard) {
            QuoteAction(
                message,
                quoteDelegate,
                composerFocus,
                keyboard,
                stickersOpenDelegate,
            )
        }
        // This callback has no message key and takes the target id as its argument, so it stays
        // the same across rows for one view model and publicId.
        val jump: (Long) -> Unit = remember(viewModel, publicId) {
            JumpToMessageAction(
                viewModel,
                publicId,
            )
        }
        ChatRow(
            message,
            myUserId,
            highlighted,
            selectUser,
            sendMention,
            quote,
            jump,
        )
    }
}
