/*
 * JSON body for ending a call: the session id plus a reason.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ImCallEndRequest(
    val callSessionId: String,
    val reason: String,
)
