/*
 * Serializable request body whose only field is a required list of photo keys.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DisputePhotosRequest(
    val photoKeys: List<String>,
)
