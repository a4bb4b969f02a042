/*
 * Toggles cloud recording for one call session: a status of "RECORDING" sends a stop request, and
 * any other status sends a start request. The response's recording status replaces the local one
 * only when present. A code of 0 clears the message; any other code shows the server's message.
 */
package com.rennolix.app.feature.chat

import androidx.compose.runtime.MutableState

import com.rennolix.app.core.network.ImCallApi
import com.rennolix.app.core.network.ImCallRecordingRequest
import com.rennolix.app.core.network.RequestAccount

/** Starts or stops cloud recording depending on the current status, then updates the UI state. */
internal suspend fun toggleCloudRecording(
    api: ImCallApi,
    callSessionId: String,
    account: RequestAccount,
    status: MutableState<String>,
    message: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        if (status.value == "RECORDING") {
            api.recordingStop(ImCallRecordingRequest(callSessionId), account)
        } else {
            api.recordingStart(ImCallRecordingRequest(callSessionId), account)
        }
    }.onSuccess { response ->
        status.value = response.data?.recordingStatus ?: status.value
        message.value = if (response.code == 0) "" else response.message
    }.onFailure { error ->
        message.value = error.message ?: "\u4e91\u7aef\u5f55\u5236\u6682\u4e0d\u53ef\u7528"
    }
    // Runs after both success and failure, because runCatching absorbs the thrown error.
    busy.value = false
}
