/*
 * Serializable login settings; when a field is absent, decoding yields disabled with a null appId.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class WechatLoginConfig(
    val enabled: Boolean = false,
    val appId: String? = null
)
