/*
 * Serializable request body that carries only the call session identifier for a recording request.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ImCallRecordingRequest(
    val callSessionId: String,
)
