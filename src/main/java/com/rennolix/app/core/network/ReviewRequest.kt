/*
 * Serializable review payload: rating is required, while tags, text and anonymity default to
 * empty, null and false.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class ReviewRequest(
    val rating: Int,
    val tags: List<String> = emptyList(),
    val content: String? = null,
    val isAnonymous: Boolean = false,
)
