/*
 * Fixed TextStyle values shared by the design system; only the two titles set a font weight.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * 字号层级：页面标题、卡片标题、正文、说明、角标，由大到小。
 */
object RennolixType {
    val pageTitle = TextStyle(fontSize = 20.sp, lineHeight = 28.sp, fontWeight = FontWeight.SemiBold, color = Ink)
    val cardTitle = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.SemiBold, color = Ink)
    /**
     * Body has no weight of its own, so RennolixButton adds SemiBold when it uses this style.
     */
    val body = TextStyle(fontSize = 15.sp, lineHeight = 22.sp, color = Ink)
    val caption = TextStyle(fontSize = 13.sp, lineHeight = 18.sp, color = Ink2)
    val micro = TextStyle(fontSize = 11.sp, lineHeight = 14.sp, color = Ink3)
}
