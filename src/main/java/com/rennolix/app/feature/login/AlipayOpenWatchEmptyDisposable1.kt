/*
 * A DisposableEffectResult whose dispose does nothing, for effects with nothing to undo.
 */
package com.rennolix.app.feature.login

import androidx.compose.runtime.DisposableEffectResult

class AlipayOpenWatchEmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
