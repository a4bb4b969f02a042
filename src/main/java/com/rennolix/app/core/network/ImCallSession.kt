package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/** 服务端通话会话。 */
@Serializable
data class ImCallSession(
    val id: Long = 0,
    val orderId: Long? = null,
    val chatSessionId: String = "",
    val callSessionId: String = "",
    val roomId: Long = 0,
    val mode: String = "",
    val callStatus: String = "",
    val partyRole: String = "",
    val callerUserId: Long = 0,
    val calleeUserId: Long = 0,
    val callerConsentAt: String? = null,
    val calleeConsentAt: String? = null,
    val joinedAt: String? = null,
    val endedAt: String? = null,
    val endReason: String? = null,
    val createdAt: String? = null,
    // 录制（可能为 null）
    val recordingStatus: String? = null,
    val recordingStartedBy: Long? = null,
    val recordingStartedAt: String? = null,
    val recordingStoppedAt: String? = null,
)
