/*
 * Cleans account ID input to letters, digits, underscore and hyphen, starting with a letter, at
 * most MAX characters.
 */
package com.rennolix.app.feature.profile

/**
 * 账号输入清洗：只允许英文、数字、下划线和连字符，开头的数字、下划线和连字符会被去掉。
 */
internal object RennolixIdInputFilter {
    const val MAX: Int = 20

    private val ILLEGAL = Regex("[^A-Za-z0-9_-]")
    // 不能以数字开头。粘贴 "9abc" 时过滤后只剩 "abc"，不会因为残留首位数字被校验拦截。
    private val LEADING_NON_LETTER = Regex("^[0-9_-]+")

    /**
     * The steps run in order, so "_9ab-c!" becomes "_9ab-c", then "ab-c".
     */
    fun sanitize(raw: String): String =
        raw
            .replace(ILLEGAL, "")
            .replace(LEADING_NON_LETTER, "")
            .take(MAX)
}
