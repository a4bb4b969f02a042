package com.rennolix.app.feature.industry

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState

/**
 * Only an absolute http(s) link with a host is opened; anything else gives null.
 */
internal fun industryUri(url: String?): Uri? {
    val text = url?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    val uri = Uri.parse(text)
    if (uri.scheme?.lowercase() !in setOf("http", "https") || uri.host.isNullOrBlank()) return null
    return uri
}

/**
 * Hands the link to another app. Returns null once it is handed on, or the text to show when no
 * app can take it.
 */
internal fun openIndustryUrl(context: Context, uri: Uri): String? =
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        null
    } catch (e: ActivityNotFoundException) {
        "No app can open this link"
    }

/**
 * Opens a link from the detail page; a missing or unusable link and a failed start both end as a
 * notice.
 */
internal fun visitDetailSource(context: Context, notice: MutableState<String?>, url: String?) {
    val failed = industryUri(url)?.let { openIndustryUrl(context, it) != null } ?: true
    if (failed) notice.value = "链接打开失败，请检查地址或设备浏览器。"
}
