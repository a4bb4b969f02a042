/*
 * Serializable reply giving mode, status and an optional certifyId, with defaults "mock", "NONE"
 * and null.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class RealnameStartResult(
    val mode: String = "mock",
    val status: String = "NONE",
    val certifyId: String? = null
)
