package com.rennolix.app.feature.chat

import com.rennolix.app.feature.agent.VoiceSession
import java.io.File

/** Mutable per-hold state: the live recognition session, the recorder, timing and flags. */
internal class DmHoldRef {
    /**
     * Every field starts empty, zero or false, so a new instance holds no session.
     */
    var transcript = TranscriptBuffer()
    var session: VoiceSession? = null
    var recording: DmVoiceRecording? = null
    var pendingFile: File? = null
    var startedAt: Long = 0L
    var disposed = false

    /** Ends the hold for good when the screen goes away: see [VoiceHoldDisposer]. */
    fun release(player: DmVoicePlayer) = VoiceHoldDisposer(this, player).dispose()
}
