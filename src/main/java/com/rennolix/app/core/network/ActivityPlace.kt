/*
 * Holds one serializable activity place record, with optional coordinates and reject reason.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Because lat, lng and rejectReason default to null, input that omits them still decodes.
 */
@Serializable
data class ActivityPlace(
    val id: String,
    val cityCode: String,
    val name: String,
    val addressText: String,
    val lat: Double? = null,
    val lng: Double? = null,
    val status: String,
    val rejectReason: String? = null,
)
