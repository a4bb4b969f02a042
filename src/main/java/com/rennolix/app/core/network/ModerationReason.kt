/*
 * Serializable record of three strings; each has a default, so decoding tolerates omitted keys.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ModerationReason(
    val field: String = "",
    val label: String = "",
    val description: String = "",
)
