/*
 * Serializable request body that carries a single authCode string field.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AlipayLoginRequest(
    val authCode: String
)
