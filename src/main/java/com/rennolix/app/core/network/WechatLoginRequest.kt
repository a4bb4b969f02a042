/*
 * Serializable payload of authCode and platform; neither field has a default, so both must be
 * present when decoding.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class WechatLoginRequest(
    val authCode: String,
    val platform: String
)
