/*
 * Serializable push token with its provider, which defaults to JPUSH.
 */
package com.rennolix.app.core.push

import kotlinx.serialization.Serializable

@Serializable data class Device(val token: String, val provider: String = "JPUSH")
