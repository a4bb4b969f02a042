package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/** Delivery note and evidence URLs. */
@Serializable
data class DeliverRequest(
    val deliverNote: String? = null,
    val evidenceUrls: List<String> = emptyList(),
)
