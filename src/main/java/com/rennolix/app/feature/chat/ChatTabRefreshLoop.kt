/*
 * Asks the chat view model to refresh sessions every three seconds until the calling coroutine is
 * cancelled.
 */
package com.rennolix.app.feature.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.refreshSessionsWhileActive(chatViewModel: ChatViewModel) {
    while (isActive) {
        chatViewModel.refreshSessions(true)
        delay(3_000L)
    }
}
