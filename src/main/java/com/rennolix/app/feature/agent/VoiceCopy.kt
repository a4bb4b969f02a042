/*
 * Shared Chinese voice messages, kept const so voiceFailureMessage and other callers reuse
 * identical wording.
 */
package com.rennolix.app.feature.agent

/** User-facing messages for voice input. */
object VoiceCopy {
    const val NEED_PERMISSION =
        "需要麦克风权限才能使用语音。若已拒绝，请到系统设置中允许。"
    const val NEED_NETWORK = "语音识别需要网络，请检查后再试"
    const val NOT_HEARD = "没有听清，请再说一次"
    const val HOLD_AGAIN = "已允许麦克风，请再按住说话"
    const val UNAVAILABLE = "这台手机没有可用的语音识别服务"
}
