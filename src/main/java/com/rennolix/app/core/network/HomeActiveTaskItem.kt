/*
 * One active-task entry; every field but orderId has a default, so JSON with those keys absent
 * still decodes.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class HomeActiveTaskItem(
    val orderId: Long,
    val orderNo: String = "",
    val title: String = "",
    val role: String = "BUYER",
    val status: String = "",
    val statusText: String = "",
    val updatedAt: String? = null,
)
