/*
 * Identifies one acceptance entry by sequence number, with confirmed defaulting to true.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AcceptanceConfirmItem(
    val seq: Int,
    val confirmed: Boolean = true,
)
