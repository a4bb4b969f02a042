package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import com.rennolix.app.core.network.ActivityChatMention
import com.rennolix.app.core.network.ActivityChatMessageDto
import com.rennolix.app.core.network.ActivityChatParticipant
import com.rennolix.app.core.network.ActivityChatReply
import kotlinx.coroutines.CoroutineScope

/**
 * Builds one chat row per index. Its callbacks are cached between recompositions, so ChatRow gets
 * the same instances while their inputs stay unchanged.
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
        val composer = currentComposer
        val changed = 0
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // If the caller gave no state for scope, ask the composer: 4 marks it changed and 2
        // unchanged. The index check below works the same way, using 32 and 16.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skips the row when neither the item scope nor the index changed.
        if ((dirty and 147) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)",
                )
            }
            // index comes from the lazy list and must stay within items.
            val message = items[index]
            // Every startReplaceGroup needs a matching endReplaceGroup in the same order. This
            // outer group closes only after ChatRow.
            composer.startReplaceGroup(2092296598)
            // Reading these state values here makes the row recompose when the current user or the
            // timeline focus changes.
            val myUserId = myUserIdDelegate.value
            val highlighted =
                timelineDelegate.value.focus?.messageId == message.id
            composer.startReplaceGroup(-1595067916)
            // The select callback is rebuilt only when its state holder or the message instance
            // changes. An Empty slot means first composition, so a callback is created then too.
            val selectChanged =
                composer.changed(selectedUserIdDelegate) or
                    composer.changedInstance(message)
            var selectValue = composer.rememberedValue()
            if (selectChanged || selectValue === Composer.Companion.Empty) {
                val newSelect: () -> Unit =
                    SenderSelectAction(message, selectedUserIdDelegate)
                composer.updateRememberedValue(newSelect)
                selectValue = newSelect
            }
            @Suppress("UNCHECKED_CAST")
            val selectUser = selectValue as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1595065258)
            // Keyed on query, draft, scope, mention state and keyboard. A change in any of them
            // replaces the cached callback.
            val mentionChanged =
                (composer.changed(query) or composer.changed(draftDelegate)) or
                    composer.changedInstance(coroutineScope) or
                    composer.changed(mentionsDelegate) or
                    composer.changed(keyboard)
            var mentionValue =
                composer.rememberedValue()
            if (mentionChanged || mentionValue === Composer.Companion.Empty) {
                val newMention: (ActivityChatParticipant) -> Unit =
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
                composer.updateRememberedValue(newMention)
                mentionValue = newMention
            }
            @Suppress("UNCHECKED_CAST")
            val sendMention = mentionValue as (ActivityChatParticipant) -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1595062440)
            // Keyed on the quote holder, the message instance and the keyboard.
            val quoteChanged =
                (composer.changed(
                    quoteDelegate,
                ) or composer.changedInstance(message)) or
                    composer.changed(keyboard)
            var quoteValue =
                composer.rememberedValue()
            if (quoteChanged || quoteValue === Composer.Companion.Empty) {
                val newQuote: () -> Unit =
                    QuoteAction(
                        message,
                        quoteDelegate,
                        composerFocus,
                        keyboard,
                        stickersOpenDelegate,
                    )
                composer.updateRememberedValue(newQuote)
                quoteValue = newQuote
            }
            @Suppress("UNCHECKED_CAST")
            val quote = quoteValue as () -> Unit
            composer.endReplaceGroup()
            composer.startReplaceGroup(-1595054796)
            // Depends only on the view model and publicId, so edits to the message itself keep the
            // same callback.
            val markReadChanged =
                composer.changedInstance(viewModel) or composer.changed(publicId)
            var markReadValue =
                composer.rememberedValue()
            if (markReadChanged || markReadValue === Composer.Companion.Empty) {
                val newMarkRead: (Long) -> Unit =
                    JumpToMessageAction(
                        viewModel,
                        publicId,
                    )
                composer.updateRememberedValue(newMarkRead)
                markReadValue = newMarkRead
            }
            @Suppress("UNCHECKED_CAST")
            val markRead = markReadValue as (Long) -> Unit
            composer.endReplaceGroup()
            // Passing 0 gives ChatRow no change information, so it compares every argument itself.
            ChatRow(
                message,
                myUserId,
                highlighted,
                selectUser,
                sendMention,
                quote,
                markRead,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed, so the previous output is kept without running the row.
            composer.skipToGroupEnd()
        }
    }
}
