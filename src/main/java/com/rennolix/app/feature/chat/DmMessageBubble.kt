package com.rennolix.app.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StickerImage
import com.rennolix.app.core.designsystem.WarmCard
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrangeSoft
import com.rennolix.app.core.designsystem.ink3

import kotlinx.coroutines.CoroutineScope

/**
 * One message bubble: photo, sticker, text or voice, chosen from the message content.
 * Under my own messages a read receipt caption (已读 / 已发送) follows.
 */
@Composable
internal fun DmMessageBubble(
    message: DmMessage,
    model: ChatViewModel,
    session: ChatSession,
    player: DmVoicePlayer,
    scope: CoroutineScope,
    thread: DmThread,
    transcriptShown: MutableState<Set<Long>>,
    snackbar: SnackbarHostState,
) {
    val voice = message.voice
    val sticker = message.sticker
    // Order matters: a photo flag wins over everything, and any voice payload wins over a sticker,
    // so a sticker shows only when voice is null.
    when {
        message.photo -> {
            val photoId = message.id
            // Keyed on model, session and message, so recomposition reuses the loader and a new
            // message instance gets a fresh one.
            val loadPhoto = remember(model, session, message) { MediaUrlLoader(model, session, message) }
            DmPhoto(photoId) { loadPhoto() }
        }
        // Sticker message without a voice payload.
        voice == null && sticker != null -> {
            StickerImage(code = sticker, modifier = Modifier.padding(horizontal = Spacing.xs))
        }
        voice == null -> {
            // Text bubble — fill depends on whether I sent it.
            val shape = dmBubbleShape(message.fromMe)
            Text(
                text = message.text,
                style = RennolixType.body,
                color = warmInk,
                modifier = Modifier
                    .clip(shape)
                    .background(if (message.fromMe) warmOrangeSoft else WarmCard)
                    .border(1.dp, warmLine, shape)
                    .padding(Spacing.m),
            )
        }
        else -> {
            // Voice bubble — tap to play, tap for the transcript.
            val isPlaying = player.playingId == message.id
            // Transcript visibility is kept per message id in one shared set, so opening one
            // transcript leaves other bubbles unchanged.
            val showTranscript = message.id in transcriptShown.value
            // Remembered so recomposition reuses the same click lambda while these inputs stay the
            // same.
            val onVoicePlay = remember(player, message, scope, model, session) {
                { PlaybackToggle(player, message, scope, model, session, snackbar)() }
            }
            // The trailing Unit makes the lambda return Unit whatever the toggle returns.
            val onVoiceTranscript = remember(voice, scope, message) {
                { TranscriptToggle(voice, message, scope, snackbar, transcriptShown)(); Unit }
            }
            VoiceBubble(
                message = message, playing = isPlaying, transcriptShown = showTranscript,
                onPlay = onVoicePlay, onToggleTranscript = onVoiceTranscript,
            )
        }
    }
    // Read receipt, shown only under my own messages.
    if (message.fromMe) {
        // Every id up to and including peerReadThrough counts as read. With peerReadThrough 120,
        // message 120 shows 已读 and 121 shows 已发送.
        val receipt = if (message.id <= thread.peerReadThrough) "已读" else "已发送"
        Text(receipt, style = RennolixType.caption, color = ink3)
    }
}
