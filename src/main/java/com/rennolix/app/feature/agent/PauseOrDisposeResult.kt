package com.rennolix.app.feature.agent

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * The result of a resume/pause effect whose pause and dispose steps both do nothing.
 */
class PauseOrDisposeResult(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {

    // Nothing needs to be released on pause or dispose.
    override fun runPauseOrOnDisposeEffect() {
    }
}
