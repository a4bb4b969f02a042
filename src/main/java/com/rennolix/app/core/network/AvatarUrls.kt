package com.rennolix.app.core.network

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Published avatar paths (/user/avatars/...) are resolved against the API base like covers.
 * Other values must parse as a complete HTTP(S) URL with no embedded credentials.
 */
@JvmOverloads
fun resolveAvatarUrl(raw: String?, apiBase: String = RetrofitClient.baseUrl("https://www.app.example/api/")): String? {
    // Null or blank input yields null.
    val value = raw?.trim()?.takeIf(String::isNotEmpty) ?: return null
    return if (publishedAvatarPath.matches(value)) {
        resolveCoverUrl(value, apiBase)
    } else {
        value.toHttpUrlOrNull()
            ?.takeIf { it.username.isEmpty() && it.password.isEmpty() }
            ?.toString()
    }
}

/**
 * Matches e.g. /user/avatars/42/ plus a 36-char lowercase hex-and-hyphen name ending .jpg; ids
 * have no leading zero.
 */
private val publishedAvatarPath = Regex(
    "^/user/avatars/[1-9][0-9]{0,18}/[0-9a-f-]{36}\\.jpg$",
)
