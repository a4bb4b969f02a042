package com.rennolix.app.feature.chat

import android.Manifest
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmOrangeSoft

@Composable
fun VoiceBubble(
    message: DmMessage,
    playing: Boolean,
    transcriptShown: Boolean,
    onPlay: () -> Unit,
    onToggleTranscript: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A message without voice data draws nothing at all, not even an empty bubble.
    val voice = message.voice ?: return
    // The transcript lines up under its bubble, at the end edge for own messages.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (message.fromMe) Alignment.End else Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (message.fromMe) warmOrangeSoft else warmCard)
                // Tap plays the clip, long press toggles the transcript.
                .combinedClickable(
                    onClick = onPlay,
                    onLongClick = onToggleTranscript,
                )
                .padding(horizontal = Spacing.M, vertical = Spacing.M),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Spacing.S),
        ) {
            // Icon and spoken description both follow `playing`, so a tap during playback reads as
            // stop.
            Icon(
                imageVector = if (playing) Icons.Filled.Stop else Icons.Outlined.Mic,
                contentDescription = if (playing) "停止播放" else "播放语音",
                tint = warmAction,
            )
            // A value of 7 shows as 7″.
            Text("${voice.seconds}″", style = RennolixType.body, color = warmInk)
        }
        // The transcript shows only while toggled on and only if it has visible text; a null,
        // empty or whitespace-only transcript stays hidden.
        if (transcriptShown && !voice.transcript.isNullOrBlank()) {
            Text(
                text = voice.transcript,
                color = ink2,
                style = RennolixType.caption,
                modifier = Modifier
                    .padding(top = Spacing.Xs)
                    .clip(RoundedCornerShape(10.dp))
                    .background(card)
                    .padding(horizontal = Spacing.M, vertical = Spacing.S),
            )
        }
    }
}

/**
 * Video calls need the camera as well as the microphone. There is no else branch, so every mode
 * must be listed here.
 */
private fun callPermissions(mode: CallMode): Array<String> = when (mode) {
    CallMode.Audio -> arrayOf(Manifest.permission.RECORD_AUDIO)
    CallMode.Video ->
        arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
}
