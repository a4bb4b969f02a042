package com.rennolix.app.feature.agent

/** 气泡的绘制状态：用户原文、助手尚无内容的占位、助手的回复。 */
enum class AgentMessageRenderState { PLACEHOLDER, RESULT, USER_TEXT }
