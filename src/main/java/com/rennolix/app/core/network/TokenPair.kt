/*
 * Serializable token pair; the defaults let absent fields decode as empty strings or false.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class TokenPair(
    val accessToken: String = "",
    val refreshToken: String = "",
    val needBindPhone: Boolean = false
)
