/*
 * Serializable body that QuickMatchApi.createOrder posts to create a quick-match order.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Only description and maxMembers are optional; maxMembers defaults to 10.
 */
@Serializable
data class QuickMatchCreateRequest(
    val title: String,
    val description: String? = null,
    val activityTime: String,
    val locationName: String,
    val longitude: Double,
    val latitude: Double,
    val cityCode: String,
    val maxMembers: Int = 10
)
