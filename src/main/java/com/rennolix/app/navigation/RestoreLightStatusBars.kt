/*
 * Lets a DisposableEffect set the status bars back to the light appearance when the effect is
 * disposed.
 */
package com.rennolix.app.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowInsetsControllerCompat

private class RestoreLightStatusBars(
    private val controller: WindowInsetsControllerCompat?,
) : DisposableEffectResult {
    override fun dispose() {
        // With a null controller this does nothing.
        controller?.isAppearanceLightStatusBars = true
    }
}
