/*
 * Another DisposableEffectResult with an empty dispose, for effects with nothing to release.
 */
package com.rennolix.app.feature.login

import androidx.compose.runtime.DisposableEffectResult

class AlipayOpenWatchEmptyDisposable2 : DisposableEffectResult {
    override fun dispose() = Unit
}
