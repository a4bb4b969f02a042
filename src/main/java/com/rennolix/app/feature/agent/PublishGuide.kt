package com.rennolix.app.feature.agent

/**
 * 直接发布结果提示：提示文案与提示类型。
 */
data class PublishGuide(
    val message: String,
    val kind: GuideKind,
)
