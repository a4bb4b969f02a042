package com.rennolix.app.feature.industry

import kotlinx.serialization.Serializable

@Serializable
data class IndustryCatalog(
    val industries: List<IndustryOption>,
    val resources: List<IndustryOption>,
) {
    // Looks up the display name for a code among industries, their topics and resources; falls back to the code itself.
    fun label(code: String): String {
        // First match wins, so on duplicate codes an industry beats a topic, and a topic beats a
        // resource.
        return (industries + industries.flatMap { it.topics } + resources)
            .firstOrNull { it.code == code }
            ?.name ?: code
    }
}
