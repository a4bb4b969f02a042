package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Body of both password login and password registration.
 */
@Serializable
data class PasswordAuthRequest(val mobile: String, val password: String)
