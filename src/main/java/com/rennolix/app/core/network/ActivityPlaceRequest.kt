/*
 * Describes the body sent to propose a new place: request id, city code, name and address are
 * required, while coordinates and source link may be null.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ActivityPlaceRequest(
    @SerialName("requestId") val requestId: String,
    @SerialName("cityCode") val cityCode: String,
    val name: String,
    @SerialName("addressText") val addressText: String,
    val lat: Double? = null,
    val lng: Double? = null,
    @SerialName("sourceUrl") val sourceUrl: String? = null,
)
