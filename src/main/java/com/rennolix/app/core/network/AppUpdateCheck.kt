/*
 * Serializable wrapper whose update stays null when the payload omits it.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AppUpdateCheck(val update: AppUpdateRelease? = null)
