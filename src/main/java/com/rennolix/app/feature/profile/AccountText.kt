package com.rennolix.app.feature.profile

/**
 * 服务端关于账号的文案（提示、错误）里对账号 ID 的各种写法统一成界面用语「账号」，
 * 例如 "rennolixId 每 365 天可修改一次" -> "账号每 365 天可修改一次"。其余文字原样保留。
 */
internal object AccountText {
    // rennolixId / rennolix_id / Rennolix ID / rennolix 号 / 有伴号，连同两侧空格
    private val ACCOUNT_TERMS = Regex("\\s*(?:rennolix[ _-]?id|rennolix\\s*号|有伴号)\\s*", RegexOption.IGNORE_CASE)

    fun display(text: String): String = text.replace(ACCOUNT_TERMS, "账号").trim()
}
