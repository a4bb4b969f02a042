/*
 * Serializable budget: price in cents as a Long, plus a unit string.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable data class PublishBudgetWire(val priceCents: Long, val priceUnit: String)
