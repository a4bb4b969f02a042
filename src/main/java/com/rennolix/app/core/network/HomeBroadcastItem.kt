/*
 * Carries one broadcast entry for kotlinx serialization; only id is required, and absent fields
 * fall back to their defaults.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class HomeBroadcastItem(
    val id: String,
    val kind: String = "",
    val text: String = "",
    val refId: String? = null,
    val at: String? = null
)
