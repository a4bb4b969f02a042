/*
 * Display data for a listing after it is published; the price fields may be null.
 */
package com.rennolix.app.feature.agent

data class PublishResultUi(
    val listingId: Long,
    val title: String,
    val status: String,
    val serviceType: String,
    val priceCents: Long?,
    val priceUnit: String?,
    val timeText: String,
    val address: String,
)
