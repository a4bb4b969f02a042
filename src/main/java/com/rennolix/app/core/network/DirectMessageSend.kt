/*
 * Serializable direct message request body holding clientMessageId, type and content strings.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DirectMessageSend(
    val clientMessageId: String,
    val type: String,
    val content: String,
)
