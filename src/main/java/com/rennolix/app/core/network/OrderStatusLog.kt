/*
 * Serializable record of one order's status change, with a nullable previous status, operator role
 * and remark.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx decoding accepts input that omits any of these fields.
 */
@Serializable
data class OrderStatusLog(
    val id: Long = 0,
    val orderId: Long = 0,
    val fromStatus: String? = null,
    val toStatus: String = "",
    val operatorRole: String? = null,
    val remark: String? = null,
    val createdAt: String = ""
)
