/*
 * Serializable payload pairing a call session ID with an action; both fields are required.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ImCallAnswerRequest(
    val callSessionId: String,
    val action: String
)
