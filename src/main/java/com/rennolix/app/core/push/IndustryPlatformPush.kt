/*
 * Push hooks that take a Context; registrationId always returns null here.
 */
package com.rennolix.app.core.push

import android.content.Context

object IndustryPlatformPush {
    fun start(app: Context) {}
    fun stop(app: Context) {}
    fun registrationId(app: Context): String? = null
}
