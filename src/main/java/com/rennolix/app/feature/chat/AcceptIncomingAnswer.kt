/*
 * Answers an incoming call invite with ACCEPT through the engine's api, sending the engine's
 * account.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ImCallAnswerRequest
import com.rennolix.app.core.network.ImCallSession

/**
 * Stage must be ImCallStage.Incoming, because the cast throws for any other stage.
 */
internal suspend fun ImCallEngine.acceptIncomingAnswer(
    stage: ImCallStage,
): ApiResponse<ImCallSession> =
    api.answer(
        ImCallAnswerRequest((stage as ImCallStage.Incoming).invite.callSessionId, "ACCEPT"),
        account,
    )
