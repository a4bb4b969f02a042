/*
 * Serializable wire shape for a publish time: optional date and clock parts, with required text.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class PublishTimeWire(
    val date: String? = null,
    val clock: String? = null,
    val text: String
)
