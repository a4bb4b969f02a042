/*
 * Serializable page of direct messages, with a paging cursor and read markers for both sides.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/**
 * Missing JSON keys take these defaults when decoded.
 */
@Serializable
data class DirectMessagePage(
    val list: List<DirectMessageItem> = emptyList(),
    val nextBeforeId: Long? = null,
    val readThroughId: Long = 0,
    val peerReadThroughId: Long = 0,
    val hasMore: Boolean = false,
)
