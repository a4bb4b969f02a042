/*
 * Serializable payload carrying one required text version string, with no default value.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class NoCrimeCommitmentRequest(
    val textVersion: String,
)
