/*
 * Refreshes the chat every 4 seconds while the scope stays active.
 */
package com.rennolix.app.feature.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.pollActivityChat(
    viewModel: ActivityChatViewModel,
    publicId: String,
) {
    while (isActive) {
        // The refresh runs before the first delay, so the first load happens right away.
        viewModel.refresh(publicId)
        delay(4_000)
    }
}
