package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

/** 站内消息条目 */
@Serializable
data class NotificationItem(
    val id: Long = 0,
    val publicId: String = "",
    val type: String = "",
    val title: String = "",
    val body: String = "",
    val linkType: String? = null,
    val linkId: String? = null,
    val read: Boolean = false,
    val readAt: String? = null,
    val createdAt: String? = null,
)
