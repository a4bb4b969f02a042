/*
 * Holds one order as a serializable record, covering who buys and provides, the amounts in whole
 * cents, the status, the acceptance and delivery details and the timestamps kept as unparsed
 * strings.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input that leaves fields out.
 * Missing ids and amounts become 0, missing text becomes empty, missing lists become empty and
 * missing optional values become null.
 */
@Serializable
data class Order(
    val id: Long = 0,
    val orderNo: String = "",
    val buyerUserId: Long = 0,
    val providerUserId: Long? = null,
    val listingId: Long = 0,
    val title: String = "",
    val serviceMode: String? = null,
    val amountCents: Long = 0,
    val payAmountCents: Long = 0,
    val commissionRatePct: Double? = null,
    val status: String = "",
    val acceptanceType: String? = null,
    val acceptanceItems: List<AcceptanceItem> = emptyList(),
    val rejectReason: String? = null,
    val refundCents: Long? = null,
    val paidAt: String? = null,
    val acceptedAt: String? = null,
    val serviceStartedAt: String? = null,
    val deliveredAt: String? = null,
    val completedAt: String? = null,
    val createdAt: String? = null,
    val snapshot: OrderSnapshot? = null,
    val pendingPaymentNo: String? = null,
    val voiceCallEnabled: Boolean? = null,
    val videoCallEnabled: Boolean? = null,
    val textImRetentionEnabled: Boolean? = null,
    val deliveryNote: String? = null,
    val deliveryPhotos: List<String> = emptyList(),
)
