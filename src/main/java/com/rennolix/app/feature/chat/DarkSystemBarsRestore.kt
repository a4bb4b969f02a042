package com.rennolix.app.feature.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

/** Restores the system bar appearance that was active before the dark bars were applied. */
class DarkSystemBarsRestore(
    private val controller: WindowInsetsControllerCompat,
    private val lightStatus: Boolean,
    private val lightNav: Boolean,
) : DisposableEffectResult {

    /**
     * Flags must be read before dark bars apply; values read later would keep bars dark.
     */
    override fun dispose() {
        controller.setAppearanceLightStatusBars(lightStatus)
        controller.setAppearanceLightNavigationBars(lightNav)
    }
}
