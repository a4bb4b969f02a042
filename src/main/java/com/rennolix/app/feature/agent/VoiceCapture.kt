/*
 * Merges typed text with one dictated phrase and decides whether the result is sent or only placed
 * in the composer. It also turns SpeechRecognizer error codes into Chinese messages.
 * applyVoiceResult relies on joinVoice for the merged text.
 */
package com.rennolix.app.feature.agent

import android.speech.SpeechRecognizer

/** Joins what the user already typed with one dictated phrase. */
fun joinVoice(prefix: String, spoken: String): String {
    val left = prefix.trim()
    val right = spoken.trim()
    if (right.isEmpty()) return left
    if (left.isEmpty()) return right
    // A space is added only when both sides meet at an ASCII letter or digit. For example, "hi" +
    // "there" gives "hi there", while "你好" + "世界" gives "你好世界".
    val romanBoundary = left.last() in 'A'..'Z' ||
        left.last() in 'a'..'z' ||
        left.last() in '0'..'9'
    val romanStart = right.first() in 'A'..'Z' ||
        right.first() in 'a'..'z' ||
        right.first() in '0'..'9'
    return if (romanBoundary && romanStart) "$left $right" else "$left$right"
}

/** Sends only when auto-send is on in Send mode; otherwise fills the composer. */
fun applyVoiceResult(
    mode: VoiceMode,
    prefix: String,
    spoken: String,
    autoSend: Boolean,
): VoiceEffect {
    val text = joinVoice(prefix, spoken)
    // The check uses the dictated text alone, so whitespace-only speech yields Empty even when the
    // prefix has text, and the joined text is dropped.
    if (spoken.trim().isEmpty()) return VoiceEffect.Empty
    return if (autoSend && mode == VoiceMode.Send) VoiceEffect.Send(text) else VoiceEffect.Fill(text)
}

/** Maps SpeechRecognizer error codes to user-facing messages. */
fun voiceFailureMessage(error: Int): String = when (error) {
    SpeechRecognizer.ERROR_NETWORK_TIMEOUT, SpeechRecognizer.ERROR_NETWORK -> VoiceCopy.NEED_NETWORK
    SpeechRecognizer.ERROR_AUDIO -> "麦克风无法使用"
    SpeechRecognizer.ERROR_SPEECH_TIMEOUT, SpeechRecognizer.ERROR_NO_MATCH -> VoiceCopy.NOT_HEARD
    SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "语音识别正忙，请稍后再试"
    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> VoiceCopy.NEED_PERMISSION
    SpeechRecognizer.ERROR_LANGUAGE_NOT_SUPPORTED, SpeechRecognizer.ERROR_LANGUAGE_UNAVAILABLE ->
        "这台手机暂不支持中文语音识别"
    else -> VoiceCopy.UNAVAILABLE
}
