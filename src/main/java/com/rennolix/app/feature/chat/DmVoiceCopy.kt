/*
 * Collects the voice feature's fixed labels, prompts and error texts as compile-time constants,
 * plus MAX_SECONDS, an integer limit in seconds.
 */
package com.rennolix.app.feature.chat

/** User-visible voice-message texts and limits. */
object DmVoiceCopy {
    const val HOLD_TO_TALK = "按住 说话"
    const val RELEASE_TO_SEND = "松开 发送"
    const val CANCEL = "取消"
    const val TOO_SHORT = "说话时间太短"
    const val RECORD_FAILED = "无法录音，请检查麦克风权限"
    const val PLAY_FAILED = "无法播放这条语音"
    const val TRANSCRIPT_UNAVAILABLE = "这条语音没有转文字结果"
    const val TO_TEXT = "转文字"
    const val GRANTED_RETRY = "已允许麦克风，请再按住说话"
    const val MAX_SECONDS = 60
}
