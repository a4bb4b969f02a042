/*
 * Ends an incoming call's session with the reason MEDIA_FAILED through the engine's api.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ImCallEndRequest
import com.rennolix.app.core.network.ImCallSession

/**
 * Stage must be ImCallStage.Incoming, because the cast throws for any other stage.
 */
internal suspend fun ImCallEngine.acceptIncomingMediaFailed(
    stage: ImCallStage,
): ApiResponse<ImCallSession> =
    api.end(
        ImCallEndRequest((stage as ImCallStage.Incoming).invite.callSessionId, "MEDIA_FAILED"),
        account,
    )
