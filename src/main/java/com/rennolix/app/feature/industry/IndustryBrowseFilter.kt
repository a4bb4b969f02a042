/*
 * Holds the user's serializable browse filter and trims it against the current catalog, dropping
 * codes that the catalog no longer offers.
 */
package com.rennolix.app.feature.industry

import kotlinx.serialization.Serializable

@Serializable
data class IndustryBrowseFilter(
    val section: String = "",
    val industry: String = "",
    val topic: String = "",
    val region: String = "",
    val following: Boolean = false
) {
    /**
     * An unknown industry clears both industry and topic. With no industry selected, the topic is
     * checked against the topics of all industries.
     */
    fun validFor(catalog: IndustryCatalog): IndustryBrowseFilter {
        val selectedIndustry = catalog.industries.find { it.code == industry }
        if (industry.isNotEmpty() && selectedIndustry == null) return copy(industry = "", topic = "")
        val topics = selectedIndustry?.topics ?: catalog.industries.flatMap { it.topics }
        return if (topic.isNotEmpty() && topics.none { it.code == topic }) copy(topic = "") else this
    }
}
