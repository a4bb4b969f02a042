/*
 * Serializable address form with every field defaulted, so an empty draft needs no constructor
 * arguments.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AddressDraft(
    val recipient: String = "",
    val phone: String = "",
    val address: String = "",
    val label: String = "",
    val isDefault: Boolean = false,
)
