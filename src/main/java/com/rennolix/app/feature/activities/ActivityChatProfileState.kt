package com.rennolix.app.feature.activities

import com.rennolix.app.core.network.ActivityChatParticipantProfile

/**
 * 活动聊天中某个参与者资料的状态。
 *
 * 记录该用户资料的加载、发送状态以及错误信息。
 */
data class ActivityChatProfileState(
    val userId: Long = 0,
    val profile: ActivityChatParticipantProfile? = null,
    val loading: Boolean = false,
    val sending: Boolean = false,
    val error: String? = null,
    val sent: Boolean = false,
)
