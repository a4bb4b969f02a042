/*
 * Re-reads a known session's status by its callSessionId, using the same api call as
 * fetchCallStatus.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ApiResponse
import com.rennolix.app.core.network.ImCallSession

internal suspend fun ImCallEngine.refreshCallStatus(
    session: ImCallSession,
): ApiResponse<ImCallSession> =
    api.status(session.callSessionId, account)
