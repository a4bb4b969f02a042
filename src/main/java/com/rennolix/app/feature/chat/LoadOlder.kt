/*
 * Fetches the page of a session's messages older than the id before. On success it merges the page
 * into the thread, stores the next cursor and clears the error. Otherwise it records an error on
 * the thread.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ChatSessionApi
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.RequestAccount

import java.util.concurrent.CancellationException

internal suspend fun loadOlder(
    api: ChatSessionApi,
    session: ChatSession,
    before: Long,
    key: String,
    model: ChatViewModel,
    thread: DmThread
) {
    try {
        val response = api.messages(session.id, before = before, account = RequestAccount(key))
        val page = response.data
        if (response.code == 0 && page != null) {
            model.merge(thread, session, page.list)
            // This becomes the before value for the following older-page request.
            thread.nextBefore = page.nextBeforeId
            thread.error = null
        } else {
            thread.error = ErrorMessages.messageFor(response.code, response.message)
        }
    } catch (error: CancellationException) {
        throw error
    } catch (e: Exception) {
        thread.error = "网络异常，请稍后重试"
    } finally {
        // Clearing loading in finally resets the flag after success, error or cancellation alike.
        thread.loading = false
    }
}
