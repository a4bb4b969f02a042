/*
 * Sends an accept or a reject for one friend request, reports the outcome as a notice in the view
 * model's UI state, and refreshes the model only after a success.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.feature.friend.FriendApi

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.update

internal suspend fun decideFriendRequest(accept: Boolean, api: FriendApi, id: Long, model: ChatViewModel) {
    try {
        val response = if (accept) api.accept(id) else api.reject(id)
        // Success and failure alike are told through the notice.
        model._uiState.update {
            // Code 0 counts as success and picks a fixed text that differs for accept and reject.
            // Any other code is turned into a message from the code and the server message.
            val success = response.code == 0
            it.copy(
                notice = if (success) {
                    if (accept) {
                        "已通过好友申请"
                    } else {
                        "已拒绝"
                    }
                } else {
                    ErrorMessages.messageFor(response.code, response.message)
                }
            )
        }
        // A failed decision leaves the model unrefreshed.
        if (response.code == 0) {
            model.refresh()
        }
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation propagates and is not shown as a network notice.
        throw error
    } catch (e: Exception) {
        model._uiState.update { it.copy(notice = "网络异常，请稍后重试") }
    }
}
