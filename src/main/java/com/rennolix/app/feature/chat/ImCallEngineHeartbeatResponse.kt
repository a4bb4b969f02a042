/*
 * Sends one heartbeat for a session with the engine's account and returns the raw response. Unlike
 * request, it lets exceptions reach the caller.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ImCallHeartbeatRequest
import com.rennolix.app.core.network.ImCallSession

internal suspend fun ImCallEngine.heartbeatResponse(callSessionId: String): ApiResponse<ImCallSession> {
    return api.heartbeat(ImCallHeartbeatRequest(callSessionId), account)
}
