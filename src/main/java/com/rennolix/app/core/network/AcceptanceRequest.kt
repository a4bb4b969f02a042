/*
 * Serializable request body with a required result and an optional reject reason.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AcceptanceRequest(
    val result: String,
    val rejectReason: String? = null
)
