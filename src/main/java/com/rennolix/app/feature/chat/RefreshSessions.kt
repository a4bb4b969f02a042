/*
 * Fetches the chat sessions for the given key and, on success, replaces the view model's session
 * list and clears the loading and error flags. A nonzero code or an exception also ends loading,
 * but records an error and leaves the existing sessions untouched.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ChatSessionApi
import com.rennolix.app.core.network.ChatSessionItem
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.RequestAccount
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

internal suspend fun refreshSessions(
    api: ChatSessionApi,
    key: String,
    model: ChatViewModel,
) {
    try {
        val envelope = api.sessions(RequestAccount(key))
        if (envelope.code != 0) {
            model._uiState.update {
                it.copy(sessionsLoading = false, sessionsError = ErrorMessages.messageFor(envelope.code, envelope.message))
            }
            return
        }

        // Mapping happens before the clear, so an exception while converting items is caught with
        // the old list still intact.
        val loaded = (envelope.data.orEmpty().map(ChatSessionItem::toChatSession))
        model.sessions.clear()
        model.sessions.addAll(loaded)
        model._uiState.update { it.copy(sessionsLoading = false, sessionsError = null) }
    } catch (e: CancellationException) {
        // Rethrown so cancellation propagates instead of becoming an error message.
        throw e
    } catch (e: Exception) {
        model._uiState.update { it.copy(sessionsLoading = false, sessionsError = "网络异常，请稍后重试") }
    }
}
