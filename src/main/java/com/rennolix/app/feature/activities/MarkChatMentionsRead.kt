/*
 * Retries marking mentions read up to an id until the view model reports success or the scope
 * stops being active.
 */
package com.rennolix.app.feature.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun markChatMentionsRead(
    scope: CoroutineScope,
    mentionId: Long?,
    viewModel: ActivityChatViewModel,
    publicId: String,
) {
    // A null id means there is nothing to mark, so it returns at once.
    val id = mentionId ?: return
    while (scope.isActive) {
        if (viewModel.markMentionsRead(publicId, id)) return
        // Waits 4 seconds between failed attempts. delay also ends the loop by throwing if the
        // coroutine is cancelled.
        delay(4_000)
    }
}
