package com.rennolix.app.feature.friend

import kotlinx.serialization.Serializable

/** 我对该好友的隐私设置。 */
@Serializable
data class FriendPrivacy(
    val allowGroupChat: Boolean = true,
    val allowPhone: Boolean = true,
    val allowAccount: Boolean = true,
    val allowShare: Boolean = true,
)
