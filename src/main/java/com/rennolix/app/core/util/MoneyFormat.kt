/*
 * Converts between integer cents and yuan strings; parsing accepts only plain digits with at most
 * two decimals and returns null otherwise.
 */
package com.rennolix.app.core.util

object MoneyFormat {
    fun centsToYuan(cents: Long): String = formatCents(cents)

    fun formatCents(cents: Long): String {
        val negative = cents < 0
        val a = if (negative) -cents else cents
        val yuan = a / 100
        // Example: -1234 gives a=1234, yuan 12 and frac "34", so the result is "-12.34"; 5 gives
        // "0.05".
        val frac = (a % 100).toInt().toString().padStart(2, '0')
        val body = "$yuan.$frac"
        return if (negative) "-$body" else body
    }

    fun yuanToCents(input: String): Long? = yuanInputToCents(input)

    /** 解析元输入为整数分，拒绝超过两位小数与非法格式；空串或非法格式返回 null */
    fun yuanInputToCents(input: String): Long? {
        val s = input.trim()
        if (s.isEmpty()) return null

        val parts = s.split(".")
        if (parts.size > 2) return null
        val intPart = parts[0]
        // Digits are required before any point, so ".5", "-1" and "+1" all return null.
        if (intPart.isEmpty()) return null
        if (!intPart.all { it in '0'..'9' }) return null

        val fracRaw: String
        if (parts.size == 1) {
            fracRaw = "00"
        } else {
            val f = parts[1]
            if (f.isEmpty() || f.length > 2) return null
            if (!f.all { it in '0'..'9' }) return null
            // A single decimal is right-padded, so "3.5" becomes 350 cents.
            fracRaw = f.padEnd(2, '0')
        }

        val yuan = intPart.toLongOrNull() ?: return null
        val frac = fracRaw.toLongOrNull() ?: return null
        // Rejects amounts whose cent value would exceed Long.MAX_VALUE instead of letting it
        // overflow.
        if (yuan > (Long.MAX_VALUE - frac) / 100) return null
        return yuan * 100 + frac
    }
}
