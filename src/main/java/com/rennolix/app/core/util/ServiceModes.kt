/*
 * Maps service mode codes to Chinese; null yields an empty string, and other unknown modes return
 * the code itself.
 */
package com.rennolix.app.core.util

/** 服务形式枚举 -> 中文 */
object ServiceModes {
    fun label(mode: String?): String = when (mode) {
        "ONLINE" -> "线上"
        "OFFLINE" -> "线下"
        "BOTH" -> "线上/线下"
        else -> mode.orEmpty()
    }
}
