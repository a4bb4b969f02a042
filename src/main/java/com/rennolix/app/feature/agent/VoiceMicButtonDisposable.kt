package com.rennolix.app.feature.agent

import androidx.compose.runtime.DisposableEffectResult

/**
 * Marks the holder as disposed, cancels any running session and releases the draft gate.
 */
internal class VoiceMicButtonDisposable(
    private val sessionHolder: SessionHolder,
    private val draftGate: VoiceDraftGate?,
) : DisposableEffectResult {
    /**
     * The flag is set first, then the session is cancelled. A null gate is skipped.
     */
    override fun dispose() {
        sessionHolder.disposed = true
        sessionHolder.current?.cancel()
        sessionHolder.current = null
        draftGate?.release(sessionHolder)
    }
}
