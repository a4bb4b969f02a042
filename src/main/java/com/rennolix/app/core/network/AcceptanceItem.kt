/*
 * Serializable acceptance entry; every field has a default, so absent JSON keys decode.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AcceptanceItem(
    val seq: Int = 0,
    val itemType: String = "RESULT",
    val content: String = "",
    val confirmedByProvider: Boolean? = null,
    val checkedInAt: String? = null
)
