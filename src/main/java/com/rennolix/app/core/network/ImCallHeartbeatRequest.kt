/*
 * JSON body naming the call session for heartbeat and room-credentials requests.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ImCallHeartbeatRequest(
    val callSessionId: String,
)
