/*
 * Serializable feedback body, where contact is optional and defaults to null.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackCreateRequest(
    val content: String,
    val contact: String? = null
)
