/*
 * Wraps a single session identifier string in a kotlinx serializable payload.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DirectInquiry(
    val sessionId: String
)
