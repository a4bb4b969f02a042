/*
 * Maps each friend privacy toggle to a label, a getter that reads its flag from FriendPrivacy, and
 * a builder that makes a patch setting only that flag.
 */
package com.rennolix.app.feature.profile

import com.rennolix.app.feature.friend.FriendPrivacy
import com.rennolix.app.feature.friend.FriendPrivacyPatch

enum class FriendPrivacyOption(
    val label: String,
    val value: (FriendPrivacy) -> Boolean,
    val patch: (Boolean) -> FriendPrivacyPatch,
) {
    GroupChat(
        "活动群聊",
        FriendPrivacy::allowGroupChat,
        { FriendPrivacyPatch(allowGroupChat = it) },
    ),
    Phone(
        "手机号",
        FriendPrivacy::allowPhone,
        { FriendPrivacyPatch(allowPhone = it) },
    ),
    Account(
        "账号",
        FriendPrivacy::allowAccount,
        { FriendPrivacyPatch(allowAccount = it) },
    ),
    Share(
        "分享名片",
        FriendPrivacy::allowShare,
        { FriendPrivacyPatch(allowShare = it) },
    ),
}
