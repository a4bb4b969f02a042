/*
 * Builds and parses friend-share deep links: link appends a token to the fixed prefix, message
 * falls back to that link when the card's link is blank, and tokenFrom accepts only scheme
 * rennolix, host friend and a /share/ path.
 */
package com.rennolix.app.feature.friend

import android.net.Uri
import kotlin.text.Regex

/**
 * 好友分享的深链与分享文案。
 *
 * 深链形 `rennolix://friend/share/{token}`。
 */
object FriendShareLinks {
    const val PREFIX = "rennolix://friend/share/"

    fun link(token: String): String = PREFIX + token

    /**
     * 分享文案。
     * 未设有伴号时显示"未设置";名片链接为空白时回落成由 token 拼出的深链。
     */
    fun message(card: ShareCard): String {
        val rennolixId = card.subjectRennolixId?.takeIf { it.isNotBlank() } ?: "未设置"
        val url = card.link.takeIf { it.isNotBlank() } ?: link(card.token)
        return "有伴名片：${card.subjectName}（有伴号 $rennolixId）\n" +
            "打开链接添加好友：$url"
    }

    /**
     * 从深链原料里抽出裸 token;格式不对返回 null。
     */
    fun tokenFrom(scheme: String?, host: String?, path: String?): String? {
        if (scheme != "rennolix" || host != "friend") return null
        val p = path ?: return null
        if (!p.startsWith("/share/")) return null
        val t = p.removePrefix("/share/").trim('/')
        // The token is kept only if it has 1 to 64 letters, digits, underscores or hyphens;
        // "/share/ab_1/" yields "ab_1", but "/share/a/b" yields null because the inner slash fails
        // the pattern.
        return t.takeIf { it.isNotEmpty() && it.length <= 64 && it.matches(Regex("^[A-Za-z0-9_-]+$")) }
    }

    fun tokenFrom(uri: Uri?): String? = tokenFrom(uri?.scheme, uri?.host, uri?.path)
}
