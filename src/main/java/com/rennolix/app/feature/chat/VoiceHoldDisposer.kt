package com.rennolix.app.feature.chat

import androidx.compose.runtime.DisposableEffectResult
import com.rennolix.app.feature.agent.VoiceSession
import java.io.File

/** Tears down the voice-note hold when the effect is disposed: marks the hold disposed, cancels the
 *  voice session and any recording, deletes the pending file and stops playback. */
internal class VoiceHoldDisposer(
    private val holdRef: DmHoldRef,
    private val voicePlayer: DmVoicePlayer,
) : DisposableEffectResult {
    override fun dispose() {
        holdRef.disposed = true
        // Each handle is cancelled and then cleared, so a repeated dispose finds nothing left to
        // cancel or delete.
        holdRef.session?.cancel()
        holdRef.session = null
        holdRef.recording?.cancel()
        holdRef.recording = null
        holdRef.pendingFile?.delete()
        holdRef.pendingFile = null
        voicePlayer.stop()
    }
}
