/*
 * Request body for creating a listing, serialized by kotlinx.serialization; optional fields
 * default to null or an empty acceptance list.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Decoding fails if categoryId, title, serviceMode or priceCents is absent, since only these lack
 * defaults.
 */
@Serializable
data class ListingCreateRequest(
    val categoryId: Long,
    val templateId: Long? = null,
    val title: String,
    val description: String? = null,
    val serviceMode: String,
    val cityCode: String? = null,
    /** 单位：分。 */
    val priceCents: Long,
    val priceUnit: String? = null,
    val acceptanceItems: List<AcceptanceItem> = emptyList(),
    val coverUrl: String? = null
)
