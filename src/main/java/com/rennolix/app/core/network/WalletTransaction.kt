/*
 * One wallet ledger entry with amounts in cents; balanceAfterCents and remark may be null.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class WalletTransaction(
    val id: Long = 0,
    val direction: String = "",
    val type: String = "",
    val amountCents: Long = 0,
    val balanceAfterCents: Long? = null,
    val remark: String? = null,
    val createdAt: String = "",
)
