/*
 * Holds four fixed gradient brushes, created once when the object is first accessed and shared by
 * every caller; coral and indigo end on the WarmOrange and WarmIndigo values, and dual runs
 * between those two through an orange stop at 0.52.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** 暖层渐变 */
object WarmGradient {
    val coral =
        Brush.linearGradient(listOf(Color(0xFFFF926B), Color(0xFFFF7849)))
    val indigo = Brush.linearGradient(listOf(Color(0xFF7485FF), Color(0xFF5B6EF5)))
    val dual =
        Brush.linearGradient(
            0.00f to Color(0xFFFF7849),
            0.52f to Color(0xFFFF8B60),
            1.00f to Color(0xFF5B6EF5),
        )
    val hero =
        Brush.linearGradient(
            listOf(Color(0xFFFFF5EE), Color(0xFFFFFBF8), Color(0xFFFFFFFF)),
        )
}
