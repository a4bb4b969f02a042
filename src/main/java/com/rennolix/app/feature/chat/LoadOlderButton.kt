package com.rennolix.app.feature.chat

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Loads older messages of the thread; disabled while the thread is loading. */
@Composable
internal fun LoadOlderButton(
    model: ChatViewModel,
    session: ChatSession,
    thread: DmThread,
) {
    // Remembered per model and session, so the click lambda is rebuilt only when either changes.
    val loadOlderClick = remember(model, session) { { model.loadOlder(session) } }
    // Taps are ignored while thread.loading is true, so a load cannot start again mid-load.
    TextButton(onClick = loadOlderClick, enabled = !thread.loading) { Text("加载更早") }
}
