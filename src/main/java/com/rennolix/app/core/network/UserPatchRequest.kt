/*
 * Serializable request body with one optional nickname, null when not given.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
data class UserPatchRequest(
    val nickname: String? = null,
)
