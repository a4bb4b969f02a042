/*
 * Describes one listing as a serializable value, with its price held as whole cents.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates absent keys.
 */
@Serializable
data class Listing(
    val id: Long = 0,
    val providerUserId: Long = 0,
    val categoryId: Long = 0,
    val title: String = "",
    val description: String? = null,
    val coverUrl: String? = null,
    val cityCode: String? = null,
    val priceCents: Long = 0,
    val priceUnit: String? = null,
    val serviceMode: String = "",
    val status: String = "",
    val acceptanceItems: List<AcceptanceItem> = emptyList(),
    val createdAt: String? = null,
)
