/*
 * Waits until the ring deadline, then ends an unanswered call both locally and on the server.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ImCallEndRequest
import kotlinx.coroutines.delay

internal suspend fun ImCallEngine.runRingTimeout(
    deadlineEpochMs: Long,
    callSessionId: String,
) {
    // A deadline that has already passed gives a zero delay, so the stage check runs at once.
    delay((deadlineEpochMs - System.currentTimeMillis()).coerceAtLeast(0))
    // Does nothing if the stage left Inviting during the wait.
    if (_stage.value !is ImCallStage.Inviting) return
    _stage.value = ImCallStage.Ended("RING_TIMEOUT", "对方未接听")
    signalingJob?.cancel()
    request { api.end(ImCallEndRequest(callSessionId, "RING_TIMEOUT"), account) }
}
