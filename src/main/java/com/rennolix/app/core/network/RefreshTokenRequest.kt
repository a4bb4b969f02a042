/*
 * Serializable body that carries only the refresh token string.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class RefreshTokenRequest(val refreshToken: String)
