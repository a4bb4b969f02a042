/*
 * Remembers, per appContext, a suspend function passing its string to
 * WechatAuthLauncher.authorize; appContext must be non-null when it runs.
 */
package com.rennolix.app.feature.login

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun WechatAuthorizer(appContext: Context?): suspend (String) -> WechatAuthOutcome =
    remember<suspend (String) -> WechatAuthOutcome>(appContext) {
        { WechatAuthLauncher.authorize(appContext!!, it) }
    }
