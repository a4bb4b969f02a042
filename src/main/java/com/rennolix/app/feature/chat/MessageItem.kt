/*
 * Draws one chat message row inside a lazy list. It takes the message at the index and uses its
 * fromMe flag to choose between the user's own name and avatar and those of the session. The
 * message-specific bubble is then placed inside the shared chat bubble shell.
 */
package com.rennolix.app.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.rennolix.app.core.network.UserProfile
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.MessageItem(
    items: List<DmMessage>,
    myName: String,
    session: ChatSession,
    myProfile: UserProfile?,
    chatViewModel: ChatViewModel,
    voicePlayer: DmVoicePlayer,
    scope: CoroutineScope,
    thread: DmThread,
    transcriptShown: MutableState<Set<Long>>,
    snackbar: SnackbarHostState,
    index: Int,
) {
    // The index must be valid for items, or the list lookup throws.
    val m = items[index]
    val fromMe = m.fromMe
    ChatMessageBubble(
        isMine = fromMe,
        name = if (fromMe) myName else session.name,
        avatarUrl = if (fromMe) myProfile?.avatarUrl else session.avatarUrl,
    ) {
        // Player, scope, thread, transcript state and snackbar are passed through unchanged, so
        // this row holds no state of its own.
        DmMessageBubble(
            message = m,
            model = chatViewModel,
            session = session,
            player = voicePlayer,
            scope = scope,
            thread = thread,
            transcriptShown = transcriptShown,
            snackbar = snackbar,
        )
    }
}
