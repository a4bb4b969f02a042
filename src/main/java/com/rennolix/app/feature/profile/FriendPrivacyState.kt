/*
 * Holds privacy settings, which may be null, plus a busy flag and optional error text.
 */
package com.rennolix.app.feature.profile

import com.rennolix.app.feature.friend.FriendPrivacy

data class FriendPrivacyState(
    val settings: FriendPrivacy? = null,
    val busy: Boolean = false,
    val error: String? = null,
)
