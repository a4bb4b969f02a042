/*
 * Sends a call invite for a chat, choosing the direct-call endpoint or the order invite endpoint
 * from the form of the chat session id. The wireMode value is passed through unchanged on both
 * routes.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ImCallInviteRequest
import com.rennolix.app.core.network.ImCallSession
import com.rennolix.app.core.network.ImDirectCallRequest

internal suspend fun ImCallEngine.inviteCallee(
    context: OrderCallContext,
    wireMode: String,
): ApiResponse<ImCallSession> =
    // Chat session ids containing ':' take the direct-call route instead of the order invite
    if (context.chatSessionId.contains(':')) {
        api.inviteDirect(
            context.chatSessionId,
            ImDirectCallRequest(context.callSessionId, wireMode),
            account,
        )
    } else {
        // On the order route, a null orderId is sent as 0L, and the chat and call session ids are
        // sent as given.
        api.invite(
            ImCallInviteRequest(
                context.orderId ?: 0L,
                context.chatSessionId,
                context.callSessionId,
                wireMode,
            ),
            account,
        )
    }
