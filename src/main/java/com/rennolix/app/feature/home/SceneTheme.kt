package com.rennolix.app.feature.home

import androidx.compose.ui.graphics.Color

/**
 * 首页场景配色组。
 *
 * - [colors]：渐变色。
 * - [border]：描边色。
 * - [accent]：强调色。
 */
data class SceneTheme(
    val colors: List<Color>,
    val border: Color,
    val accent: Color,
)
