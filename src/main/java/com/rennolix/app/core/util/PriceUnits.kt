/*
 * Turns a price unit code into its amount suffix, which is empty for null or unknown units.
 */
package com.rennolix.app.core.util

/** 价格单位枚举 -> 金额后缀文案。 */
object PriceUnits {
    fun label(unit: String?): String = when (unit) {
        "PER_HOUR" -> "/小时"
        "PER_DAY" -> "/天"
        "PER_TIME" -> "/次"
        else -> ""
    }
}
