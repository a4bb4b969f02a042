/*
 * Serializable request body whose only field, version, defaults to null.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ActivityWithdrawalRequest(
    val version: Long? = null,
)
