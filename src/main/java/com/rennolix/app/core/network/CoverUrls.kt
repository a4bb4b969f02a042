package com.rennolix.app.core.network

/**
 * Resolves a cover URL to something an image loader can fetch.
 *
 * A URL that already carries a scheme is used as-is; any other path is appended to the API base URL.
 * Null / blank → null.
 */
fun resolveCoverUrl(raw: String?): String? = resolveCoverUrl(raw, RetrofitClient.baseUrl("https://www.app.example/api/"))

fun resolveCoverUrl(raw: String?, apiBaseUrl: String): String? {
    val url = raw?.trim().orEmpty()
    if (url.isEmpty()) return null
    if (url.startsWith("http://") || url.startsWith("https://")) return url
    // Strip the base's trailing slash and the path's leading slash before joining them.
    val origin = apiBaseUrl.trim().trimEnd('/')
    val path = url.trimStart('/')
    return if (origin.isEmpty() || path.isEmpty()) null else "$origin/$path"
}
