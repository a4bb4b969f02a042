/*
 * Serializable capability record; defaults let decoding succeed when either field is absent.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentAgUiCapability(
    val enabled: Boolean = false,
    val protocol: String = "",
)
