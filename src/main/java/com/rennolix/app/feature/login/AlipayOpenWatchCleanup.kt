/*
 * Undoes an Alipay-launch watch when Compose disposes its effect: it detaches the lifecycle
 * observer and cancels both runnables still pending on the decor view.
 */
package com.rennolix.app.feature.login

import android.view.View
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class AlipayOpenWatchCleanup(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val decor: View,
    private val watchdog: Runnable,
    private val cameBack: Runnable,
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
        // Removing a runnable that is not posted does nothing, so dispose works whether or not
        // either callback has already run.
        decor.removeCallbacks(watchdog)
        decor.removeCallbacks(cameBack)
    }
}
