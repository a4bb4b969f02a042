/*
 * Maps quick-match request status codes to Chinese labels and colours; label shows unknown codes
 * as the raw code.
 */
package com.rennolix.app.core.util

import androidx.compose.ui.graphics.Color
import com.rennolix.app.core.designsystem.ink3
import com.rennolix.app.core.designsystem.trust
import com.rennolix.app.core.designsystem.warn

/** 快速匹配求助状态码 -> 中文 + 颜色 */
object QuickMatchStatuses {
    fun label(status: String): String = when (status) {
        "OPEN" -> "招募中"
        "FULL" -> "已满员"
        "CLOSED" -> "已关闭"
        "EXPIRED" -> "已过期"
        else -> status
    }

    /**
     * CLOSED, EXPIRED and any unknown status all share ink3.
     */
    fun color(status: String): Color = when (status) {
        "OPEN" -> trust
        "FULL" -> warn
        else -> ink3
    }
}
