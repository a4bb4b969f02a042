/*
 * Plays local voice files with one MediaPlayer and exposes the playing message's id as Compose
 * state so UI recomposes when it changes. toggle stops any current playback before starting
 * another, and completion and errors both end in stop.
 */
package com.rennolix.app.feature.chat

import android.media.MediaPlayer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Playback owner that guarantees one local voice message plays at a time. */
class DmVoicePlayer {
    private var player: MediaPlayer? = null
    var playingId by mutableStateOf<Long?>(null)
        private set

    fun toggle(messageId: Long, path: String, onError: (String) -> Unit) {
        // Tapping the message that is already playing stops it instead of restarting it.
        if (playingId == messageId) return stop()
        stop()
        val next = MediaPlayer(); player = next
        try {
            next.setDataSource(path)
            next.setOnCompletionListener { stop() }
            next.setOnErrorListener { _, _, _ -> stop(); onError(DmVoiceCopy.PLAY_FAILED); true }
            playingId = messageId
            // Preparation is asynchronous; the identity check keeps a player that was stopped or
            // replaced before it became ready from starting.
            next.setOnPreparedListener { if (this.player === it) it.start() }
            next.prepareAsync()
        } catch (error: Exception) { release(next); player = null; playingId = null; onError(DmVoiceCopy.PLAY_FAILED) }
    }

    fun stop() {
        playingId = null
        // Clearing the field first means a later stop or a late prepared callback sees no current
        // player.
        player?.also { p ->
            player = null
            runCatching { if (p.isPlaying) p.stop() }
            release(p)
        }
    }

    private fun release(p: MediaPlayer) { runCatching { p.release() } }
}
