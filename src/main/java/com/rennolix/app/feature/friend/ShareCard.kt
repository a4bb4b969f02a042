/*
 * Serializable record of a token and link, a subject user, an owner user and an optional expiry.
 */
package com.rennolix.app.feature.friend

import kotlinx.serialization.Serializable

/**
 * Defaults on every property let decoding accept input that omits fields.
 */
@Serializable
data class ShareCard(
    val token: String = "",
    val link: String = "",
    val subjectUserId: Long = 0,
    val subjectName: String = "",
    val subjectRennolixId: String? = null,
    val subjectAvatarUrl: String? = null,
    val ownerUserId: Long = 0,
    val ownerName: String = "",
    val expiresAt: String? = null,
)
