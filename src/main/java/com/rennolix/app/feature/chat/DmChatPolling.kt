package com.rennolix.app.feature.chat

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Foreground polling + read‑receipt writer. Polls every 2.5 s and marks
 * the highest visible message id as read; a second collector marks read
 * whenever the highest visible id changes.
 */
internal fun CoroutineScope.startChatPolling(
    model: ChatViewModel,
    session: ChatSession,
    listState: LazyListState,
) {
    launch {
        while (isActive) {
            model.pollMessages(session)
            val maxId = listState.layoutInfo.visibleItemsInfo
                .mapNotNull { it.key as? Long }
                .maxOrNull()
            // Items without a Long key are skipped; null means no message is visible, so nothing
            // is marked.
            if (maxId != null) model.markRead(session, maxId)
            // The delay runs after the poll, so each cycle takes 2.5 s plus however long
            // pollMessages takes.
            delay(2500)
        }
    }
    launch {
        snapshotFlow {
            listState.layoutInfo.visibleItemsInfo
                .mapNotNull { it.key as? Long }
                .maxOrNull()
        }.collectLatest { maxId ->
            if (maxId != null) model.markRead(session, maxId)
        }
    }
}
