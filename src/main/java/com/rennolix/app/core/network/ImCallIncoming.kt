/*
 * Holds an incoming call invitation, made serializable through kotlinx.serialization.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take these defaults, such as a 45-second ring.
 */
@Serializable
data class ImCallIncoming(
    val callSessionId: String = "",
    val orderId: Long? = null,
    val chatSessionId: String = "",
    val mode: String = "",
    val callerUserId: Long = 0L,
    val invitedAt: String? = null,
    val ringTimeoutSeconds: Long = 45L,
)
