/*
 * Forwards each incoming intent, whether delivered at creation or re-delivered to a running
 * instance, to WechatAuthLauncher.handleCallback, then closes itself.
 */
package com.rennolix.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.rennolix.app.feature.login.WechatAuthLauncher

class WXEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        receiveCallback(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        receiveCallback(intent)
    }

    private fun receiveCallback(intent: Intent?) {
        try {
            // A null intent skips handling but still reaches finish().
            intent?.let { WechatAuthLauncher.handleCallback(this, it) }
        } catch (e: RuntimeException) {
            // Callback failures are ignored; the activity closes either way.
        } finally {
            // Runs after success, a null intent or a swallowed RuntimeException, so the activity
            // never stays open.
            finish()
        }
    }
}
