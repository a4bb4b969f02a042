/*
 * Holds one direct message as a kotlinx serializable record; when decoding, only id, senderUserId
 * and type must be present, since the rest have defaults.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class DirectMessageItem(
    val id: Long,
    val senderUserId: Long,
    val type: String,
    val content: String = "",
    val clientMessageId: String? = null,
    val seconds: Int? = null,
    val transcript: String? = null,
    val createdAt: String? = null
)
