/*
 * Holds one industry entry as an immutable record that kotlinx.serialization can read and write,
 * with its dates and amount kept as raw strings and its timeline as nested IndustryEvent values.
 */
package com.rennolix.app.feature.industry

import kotlinx.serialization.Serializable

/**
 * Every field except id, section and title has a default, so input that omits a field decodes to
 * null, an empty list or false. IndustryEvent needs its own serializer for timeline to compile.
 */
@Serializable
data class IndustryItem(
    val id: String,
    val section: String,
    val title: String,
    val industry: String? = null,
    val topic: String? = null,
    val summary: String? = null,
    val organization: String? = null,
    val region: String? = null,
    val resources: List<String> = emptyList(),
    val qualification: String? = null,
    val amountText: String? = null,
    val sourceUrl: String? = null,
    val sourceName: String? = null,
    val stage: String? = null,
    val documentDeadline: String? = null,
    val responseDeadline: String? = null,
    val eventStart: String? = null,
    val eventEnd: String? = null,
    val publishedAt: String? = null,
    val actionLabel: String? = null,
    val actionUrl: String? = null,
    val activityPublicId: String? = null,
    val following: Boolean = false,
    val timeline: List<IndustryEvent> = emptyList(),
)
