package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * 订单金额快照。
 */
@Serializable
data class OrderSnapshot(
    val orderId: Long = 0L,
    val listingId: Long = 0L,
    val currency: String = "CNY",
    val listPriceCents: Long = 0L,
    val payAmountCents: Long = 0L,
    val commissionRatePct: Double? = null,
    val title: String = "",
    val categoryPath: String? = null,
    val schemaVersion: Int = 1,
    val createdAt: String? = null,
)
