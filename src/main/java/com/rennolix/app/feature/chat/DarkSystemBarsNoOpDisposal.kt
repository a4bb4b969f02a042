/*
 * Disposal result whose dispose does nothing, so nothing is restored.
 */
package com.rennolix.app.feature.chat

import androidx.compose.runtime.DisposableEffectResult

class DarkSystemBarsNoOpDisposal : DisposableEffectResult {

    override fun dispose() {
        // Nothing to restore.
    }
}
