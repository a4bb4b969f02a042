/*
 * Holds one quick-match record as a serializable value; every property has a default, so
 * kotlinx.serialization can decode input that omits fields.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Missing keys decode to the defaults, for example status OPEN, joinFeeCents 1 and maxMembers 10.
 */
@Serializable
data class QuickMatchOrder(
    val id: Long = 0,
    val qmNo: String = "",
    val creatorUserId: Long = 0,
    val title: String = "",
    val description: String? = null,
    val activityTime: String = "",
    val locationName: String = "",
    val joinFeeCents: Long = 1,
    val joinCount: Int = 0,
    val maxMembers: Int = 10,
    val status: String = "OPEN",
    val expiresAt: String? = null
)
