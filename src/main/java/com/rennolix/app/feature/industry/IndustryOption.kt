/*
 * Serializable code-and-name option whose topics list holds child options of the same type, so
 * options form a tree that defaults to a leaf.
 */
package com.rennolix.app.feature.industry

import kotlinx.serialization.Serializable

@Serializable
data class IndustryOption(
    val code: String,
    val name: String,
    /** 内嵌的细分主题。 */
    val topics: List<IndustryOption> = emptyList(),
)
