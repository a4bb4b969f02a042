/*
 * Stores the captured message's senderUserId into the shared selectedUserId state, replacing any
 * earlier selection each time it is invoked.
 */
package com.rennolix.app.feature.activities

import androidx.compose.runtime.MutableState
import com.rennolix.app.core.network.ActivityChatMessageDto

internal class SenderSelectAction(
    private val message: ActivityChatMessageDto,
    private val selectedUserId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        selectedUserId.value = message.senderUserId
    }
}
