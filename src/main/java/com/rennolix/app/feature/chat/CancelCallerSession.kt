/*
 * Ends the caller's own call session with the reason CALLER_CANCEL and returns the api's session
 * response.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ImCallEndRequest
import com.rennolix.app.core.network.ImCallSession

internal suspend fun ImCallEngine.cancelCallerSession(id: String): ApiResponse<ImCallSession> =
    api.end(ImCallEndRequest(id, "CALLER_CANCEL"), account)
