package com.rennolix.app.navigation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** 快捷入口：文案、目标路由、图标与着色。 */
internal data class SpaceShortcut(
    val label: String,
    val route: String,
    val icon: ImageVector,
    val tint: Color,
)
