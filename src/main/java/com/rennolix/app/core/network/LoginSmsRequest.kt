/*
 * Serializable request body pairing a phone number with its SMS code.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class LoginSmsRequest(
    val phone: String,
    val code: String
)
