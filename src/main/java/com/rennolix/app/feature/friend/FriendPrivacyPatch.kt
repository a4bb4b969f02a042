/*
 * Mirrors FriendPrivacy's four flags as nullable fields defaulting to null, so any flag can be
 * left unset.
 */
package com.rennolix.app.feature.friend

import kotlinx.serialization.Serializable

@Serializable
data class FriendPrivacyPatch(
    val allowGroupChat: Boolean? = null,
    val allowPhone: Boolean? = null,
    val allowAccount: Boolean? = null,
    val allowShare: Boolean? = null,
)
