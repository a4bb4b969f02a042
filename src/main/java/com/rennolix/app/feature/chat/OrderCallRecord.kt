/*
 * Serializable record of one recorded call, linking its call and chat sessions, an optional order,
 * timing, local file and upload outcome.
 */
package com.rennolix.app.feature.chat

import kotlinx.serialization.Serializable

@Serializable
data class OrderCallRecord(
    val callSessionId: String,
    val chatSessionId: String,
    val orderId: Long? = null,
    val mode: String,
    val startedAtEpochMs: Long,
    val endedAtEpochMs: Long,
    val localPath: String,
    val bytes: Long,
    val ossKey: String? = null,
    val uploadError: String? = null,
)
