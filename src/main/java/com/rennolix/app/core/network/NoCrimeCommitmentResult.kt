/*
 * Serializable result whose two fields have defaults, so absent keys decode as false and empty.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class NoCrimeCommitmentResult(
    val noCrimeCommitted: Boolean = false,
    val noCrimeTextVersion: String = "",
)
