/*
 * Loads the friend list and incoming friend requests, then merges both into the chat view model's
 * UI state in one atomic update. Each list is replaced only when its own response code is zero;
 * otherwise the previous list stays. A failing code sets the notice, and any other exception sets
 * a fixed network-error notice instead.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.feature.friend.FriendApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun refreshFriends(api: FriendApi, model: ChatViewModel) {
    try {
        val friendsEnvelope = api.friends()
        // The requests run one after the other, so if the first throws, the second is never sent
        // and neither list changes.
        val incomingEnvelope = api.incoming()
        model._uiState.update { current ->
            current.copy(
                contacts = if (friendsEnvelope.code == 0) {
                    friendsEnvelope.data.orEmpty()
                } else {
                    current.contacts
                },
                incoming = if (incomingEnvelope.code == 0) {
                    incomingEnvelope.data.orEmpty()
                } else {
                    current.incoming
                },
                notice = when {
                    // The friends error wins: if both codes are nonzero, only the friends message
                    // is shown.
                    friendsEnvelope.code != 0 ->
                        ErrorMessages.messageFor(friendsEnvelope.code, friendsEnvelope.message)
                    incomingEnvelope.code != 0 ->
                        ErrorMessages.messageFor(incomingEnvelope.code, incomingEnvelope.message)
                    else -> current.notice
                },
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stops rather than being reported as a network
        // error.
        throw e
    } catch (e: Exception) {
        model._uiState.update { current -> current.copy(notice = "网络异常，请稍后重试") }
    }
}
