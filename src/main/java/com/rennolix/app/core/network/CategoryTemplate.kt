/*
 * Serializable template holding a list of acceptance items; both properties have defaults, so
 * input missing either key still decodes.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class CategoryTemplate(
    val templateId: Long = 0,
    val acceptanceItems: List<AcceptanceItem> = emptyList(),
)
