/*
 * Asks the server for a share card for a user and passes the formatted share message to onReady.
 * Any failure instead becomes a notice in the UI state.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.feature.friend.CreateShareRequest
import com.rennolix.app.feature.friend.FriendApi
import com.rennolix.app.feature.friend.FriendShareLinks
import com.rennolix.app.feature.friend.ShareCard
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun shareFriend(
    api: FriendApi,
    userId: Long,
    onReady: (String) -> Unit,
    model: ChatViewModel,
) {
    try {
        val envelope = api.createShare(CreateShareRequest(subjectUserId = userId))
        val share: ShareCard? = envelope.data
        // Both checks are needed: a zero code with no data still counts as a failure, and
        // ErrorMessages is then called with that zero code.
        if (envelope.code == 0 && share != null) {
            // A successful share changes no UI state; the caller acts on the message.
            onReady(FriendShareLinks.message(share))
        } else {
            model._uiState.update {
                it.copy(notice = ErrorMessages.messageFor(envelope.code, envelope.message))
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any non-cancellation exception replaces the notice with a fixed network-error text.
        model._uiState.update { it.copy(notice = "网络异常，请稍后重试") }
    }
}
