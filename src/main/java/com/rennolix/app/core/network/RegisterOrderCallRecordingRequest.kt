package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Registers an uploaded call recording on its order; the times are ISO-8601 in UTC.
 */
@Serializable
data class RegisterOrderCallRecordingRequest(
    val callSessionId: String,
    val chatSessionId: String,
    val mode: String,
    val ossKey: String,
    val sizeBytes: Long,
    val startedAt: String,
    val endedAt: String,
)
