/*
 * Serializable holder for call room credentials; as a plain class rather than a data class, it has
 * no generated equals, hashCode or copy.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.Serializable

@Serializable
class ImCallRoomCredentials(
    val sdkAppId: String,
    val userId: String,
    val roomId: Long,
    val userSig: String,
    val privateMapKey: String,
    val expiresIn: Long,
)
