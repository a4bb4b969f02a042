/*
 * Sends one pending direct message and then settles its pending entry in the thread. The message
 * goes through the plain send call when it has no file, and as a multipart upload otherwise. Any
 * exception other than cancellation becomes a null response, which is treated as a network error.
 * A failure replaces the pending entry with a copy that carries an error. A success merges the
 * saved message, deletes the local file and refreshes sessions silently.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ChatSessionApi
import com.rennolix.app.core.network.DirectMessageSend
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.RequestAccount

import java.util.concurrent.CancellationException

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun enqueueDm(
    pending: DmPending,
    api: ChatSessionApi,
    sessionId: String,
    key: String,
    thread: DmThread,
    model: ChatViewModel,
    session: ChatSession
) {
    val response = try {
        val file = pending.file
        if (file == null) {
            api.send(sessionId, DirectMessageSend(pending.clientId, pending.type, pending.content), RequestAccount(key))
        } else {
            // Every non-file part is sent as text/plain. The seconds and transcript parts are
            // passed as null when the pending message lacks them.
            val textType = "text/plain".toMediaType()
            api.sendMedia(
                id = sessionId,
                clientId = pending.clientId.toRequestBody(textType),
                type = pending.type.toRequestBody(textType),
                seconds = pending.seconds?.toString()?.toRequestBody(textType),
                transcript = pending.transcript?.toRequestBody(textType),
                file = MultipartBody.Part.createFormData(
                    "file",
                    file.name,
                    file.asRequestBody("application/octet-stream".toMediaType())
                ),
                account = RequestAccount(key)
            )
        }
    } catch (error: CancellationException) {
        throw error
    } catch (e: Exception) {
        null
    }
    // The entry is located by clientId after the network call. If it is no longer in the list, the
    // result is dropped and nothing changes.
    val index = thread.pending.indexOfFirst { it.clientId == pending.clientId }
    if (index < 0) {
        return
    }
    // Code 0 with null data still counts as a failure.
    val saved = if (response != null && response.code == 0) response.data else null
    if (saved == null) {
        thread.pending[index] = pending.copy(
            error = if (response == null) "网络异常，请稍后重试" else ErrorMessages.messageFor(response.code, response.message)
        )
    } else {
        model.merge(thread, session, listOf(saved))
        // The file is deleted only after a successful merge, so a failed send keeps it.
        pending.file?.delete()
        model.refreshSessions(silent = true)
    }
}
