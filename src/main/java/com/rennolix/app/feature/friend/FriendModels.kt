package com.rennolix.app.feature.friend

// Prefers the nickname, then the Rennolix id, then a generic label with the user id.
fun friendDisplayName(nickname: String?, rennolixId: String?, userId: Long): String {
    // Whitespace-only values count as missing and fall through to the next choice.
    if (!nickname.isNullOrBlank()) {
        return nickname.trim()
    }
    if (!rennolixId.isNullOrBlank()) {
        return rennolixId.trim()
    }
    return "用户$userId"
}
