/*
 * Wallet balances held as whole cents, each defaulting to zero when missing.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class Wallet(
    val availableCents: Long = 0,
    val pendingReleaseCents: Long = 0,
)
