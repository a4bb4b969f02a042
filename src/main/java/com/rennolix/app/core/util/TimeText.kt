package com.rennolix.app.core.util

/** 时间字符串的列表短形态。 */
object TimeText {
    /** 截到分钟，隐藏秒，把 ISO 的 T 换作空格。"2026-07-05T12:19:56" -> "2026-07-05 12:19" */
    fun short(iso: String?): String =
        iso?.replace('T', ' ')?.take(16).orEmpty()
}
