/*
 * Serializable user search result; every property has a default, so decoding accepts payloads that
 * omit any key.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class UserSearchHit(
    val userId: Long = 0L,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val rennolixId: String? = null,
    val matchedBy: String = "",
)
