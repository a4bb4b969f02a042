/*
 * Serializable request body that pairs a call session identifier with a free-form mode string.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ImDirectCallRequest(
    val callSessionId: String,
    val mode: String,
)
