/*
 * Fetches the current state of a call session by its id from the api.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ImCallSession

internal suspend fun ImCallEngine.fetchCallStatus(
    callSessionId: String,
): ApiResponse<ImCallSession> =
    api.status(callSessionId, account)
