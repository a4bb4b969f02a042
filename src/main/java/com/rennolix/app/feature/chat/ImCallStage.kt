/*
 * Lists the stages the call engine publishes. Each stage carries only the data that step needs,
 * such as a ring deadline, a room id or the time the call started.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.ImCallIncoming

/**
 * 通话流程阶段（纯状态）。
 */
sealed class ImCallStage {
    data object Idle : ImCallStage()

    data class Preparing(val message: String) : ImCallStage()

    data class Inviting(val callSessionId: String, val roomId: Long, val deadlineEpochMs: Long) : ImCallStage()

    data class Incoming(val invite: ImCallIncoming, val deadlineEpochMs: Long) : ImCallStage()

    /**
     * The engine sets roomId to 0 while a callee's answer is still pending.
     */
    data class Joining(val callSessionId: String, val roomId: Long) : ImCallStage()

    data class InCall(
        val callSessionId: String,
        val roomId: Long,
        val startedAtEpochMs: Long,
    ) : ImCallStage()

    /**
     * mediaFailed marks calls that ended because of a media failure; otherwise it is false.
     */
    data class Ended(
        val endReason: String,
        val message: String,
        val mediaFailed: Boolean = false,
    ) : ImCallStage()

    data class ConfigMissing(val message: String) : ImCallStage()
}
