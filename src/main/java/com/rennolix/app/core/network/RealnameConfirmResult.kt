/*
 * Serializable reply holding a status string, which falls back to "NONE" when the field is absent.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class RealnameConfirmResult(
    val status: String = "NONE"
)
