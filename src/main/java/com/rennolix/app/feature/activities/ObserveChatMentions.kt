/*
 * Watches which mention messages are on screen and marks mentions read up to the highest visible
 * mention id.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CoroutineScope.observeChatMentions(
    listState: LazyListState,
    mentionIds: Set<Long>,
    viewModel: ActivityChatViewModel,
    publicId: String,
) {
    snapshotFlow {
        // Only items with Long keys that are in mentionIds count. For example, visible keys 10, 12
        // and 15 with mentions {12, 15, 20} give 15.
        listState.layoutInfo.visibleItemsInfo
            .mapNotNull { it.key as? Long }
            .filter { it in mentionIds }
            .maxOrNull()
    }.collectLatest { maxId ->
        markChatMentionsRead(this, maxId, viewModel, publicId)
    }
}
