/*
 * Optional city, city code and place fields, each defaulting to null.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class AgentChatLocation(
    val city: String? = null,
    val cityCode: String? = null,
    val place: String? = null,
)
