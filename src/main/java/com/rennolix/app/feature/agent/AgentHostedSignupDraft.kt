package com.rennolix.app.feature.agent

/**
 * 助手代为报名（托管报名）的草稿：[title] 是要报名的事项，[note] 是用户可改的留言。
 * [submitted] 后不再接受修改；[feedbackPending] 为 true 时卡片展示一次提交反馈。
 */
data class AgentHostedSignupDraft(
    val title: String,
    val note: String = "",
    val submitted: Boolean = false,
    val feedbackPending: Boolean = false,
)
