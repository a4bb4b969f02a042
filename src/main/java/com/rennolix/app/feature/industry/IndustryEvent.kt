/*
 * Serializable event record where only the title is required; stage, source URL and occurrence
 * time are optional strings defaulting to null.
 */
package com.rennolix.app.feature.industry

import kotlinx.serialization.Serializable

@Serializable
data class IndustryEvent(
    val stage: String? = null,
    val title: String,
    val sourceUrl: String? = null,
    val occurredAt: String? = null,
)
