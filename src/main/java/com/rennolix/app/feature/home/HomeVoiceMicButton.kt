/*
 * Adapts the shared voice button for the home screen, choosing sizes, gradient and spoken label
 * from bottomBar. Each draft object gets its own VoiceDraftCapture. The prefix read saves the
 * draft revision into it, and each Fill effect hands that saved revision to fillFromVoice with the
 * text.
 */
package com.rennolix.app.feature.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.rennolix.app.core.designsystem.WarmGradient
import com.rennolix.app.feature.agent.VoiceEffect
import com.rennolix.app.feature.agent.VoiceMicButton
import com.rennolix.app.feature.agent.VoiceRecognizer

/**
 * 首页通用语音麦克风按钮 — 用 [VoiceMicButton] 长按录音，识别结果填入 [HomeDraftState]。
 */
@Composable
fun HomeVoiceMicButton(
    homeDraft: HomeDraftState,
    onMessage: (String) -> Unit,
    /** true=底栏大麦克风；false=小圆钮。 */
    bottomBar: Boolean = false,
    /** 可选识别器，原样传给 [VoiceMicButton]。 */
    recognizer: VoiceRecognizer? = null,
    /** 可选门控覆盖，原样传给 [VoiceMicButton]。 */
    enabled: Boolean? = null,
) {
    val c = Color.White
    // Keyed on homeDraft, so a new draft object gets a fresh capture whose revision starts at -1
    // until prefix is first read.
    val lastFolded = remember(homeDraft) { VoiceDraftCapture() }
    // prefix records the draft's revision in the same call that returns its text.
    VoiceMicButton(
        prefix = { lastFolded.revision = homeDraft.revision; homeDraft.text },
        onEffect = { e ->
            if (e is VoiceEffect.Fill) {
                // Passes the revision saved at the last prefix read, not the draft's current one.
                homeDraft.fillFromVoice(e.text, lastFolded.revision, dock = bottomBar)
            }
        },
        onMessage = onMessage,
        recognizer = recognizer,
        permissionGranted = enabled,
        color = c,
        iconSize = if (bottomBar) 20.dp else 17.dp,
        buttonSize = if (bottomBar) 46.dp else 34.dp,
        brush = if (bottomBar) WarmGradient.dual else WarmGradient.coral,
        draftGate = homeDraft.voiceGate,
        label = if (bottomBar) "首页底栏，按住说话" else "首页输入框，按住说话",
    )
}
