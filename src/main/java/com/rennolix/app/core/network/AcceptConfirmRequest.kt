/*
 * Serializable request body carrying the acceptance items being confirmed.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AcceptConfirmRequest(
    val acceptanceItems: List<AcceptanceConfirmItem>,
)
