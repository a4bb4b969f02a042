package com.rennolix.app.feature.friend

import kotlin.text.Regex

/**
 * 好友搜索输入的分流:
 *
 * - **`Phone`**:1 开头的 11 位手机号;添加来源 `SEARCH_PHONE`。
 * - **`Account`**:整段 trim 后的其余输入;添加来源 `SEARCH_ACCOUNT`。
 * - **`NotExact`**:含空白 / 百分号 / 星号,不归入精确搜索。
 * - **`Empty`**:trim 后为空。
 */
object FriendSearchQuery {
    sealed interface Kind {
        data object Empty : Kind
        data class Phone(val query: String) : Kind
        data class Account(val query: String) : Kind
        data object NotExact : Kind
    }

    fun classify(raw: String): Kind {
        // Trimming first means only inner spaces make the input NotExact; leading or trailing
        // spaces are ignored.
        val s = raw.trim()
        if (s.isEmpty()) return Kind.Empty
        // 空白、百分号、星号一律归"非精确"。
        if (s.any { it.isWhitespace() || it == '%' || it == '*' }) return Kind.NotExact
        // Needs exactly 11 digits starting with 1: "13800138000" is Phone, while "1380013800" (10
        // digits) falls through to Account.
        return if (PHONE.matches(s)) Kind.Phone(s) else Kind.Account(s)
    }

    /** 按搜索种类选后端 `addSource`;`Empty` 与 `NotExact` 返回 `null`。 */
    fun sourceOf(kind: Kind): String? = when (kind) {
        is Kind.Phone -> "SEARCH_PHONE"
        is Kind.Account -> "SEARCH_ACCOUNT"
        Kind.Empty, Kind.NotExact -> null
    }

    private val PHONE = Regex("^1\\d{10}$")
}
