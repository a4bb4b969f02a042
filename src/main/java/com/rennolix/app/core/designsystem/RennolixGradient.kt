/*
 * Shared brand brushes, each built once when the object is first used and then reused.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * 功能：品牌渐变。
 * 能力：提供首屏、按钮、通话和热门等渐变。
 */
object RennolixGradient {
    /**
     * hero and heroVertical share the same three colours. Only the direction differs: the default
     * linear gradient runs from top-left to bottom-right.
     */
    val hero = Brush.linearGradient(listOf(Color(0xFF063F39), Color(0xFF0B857A), Color(0xFF17AFA2)))
    val heroVertical = Brush.verticalGradient(listOf(Color(0xFF063F39), Color(0xFF0B857A), Color(0xFF17AFA2)))
    val button = Brush.horizontalGradient(listOf(Color(0xFF96EAE4), Color(0xFF33D4C6)))
    val call = Brush.verticalGradient(listOf(Color(0xFF073C36), Color(0xFF0E6B61)))
    val hot = Brush.linearGradient(listOf(Color(0xFFFA2033), Color(0xFFFF6530)))
}
