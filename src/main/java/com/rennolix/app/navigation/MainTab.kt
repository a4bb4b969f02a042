/*
 * Enumerates the main tabs, each tying a navigation route string to its display label and outlined
 * Material icon.
 */
package com.rennolix.app.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Chat
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Home
import androidx.compose.ui.graphics.vector.ImageVector

enum class MainTab(
    val route: String,
    val label: String,
    val icon: ImageVector,
) {
    HOME("home", "首页", Icons.Outlined.Home),
    CHAT("chat", "聊天", Icons.AutoMirrored.Outlined.Chat),
    /**
     * The route string "activities" differs from the entry name, so route and name are not
     * interchangeable.
     */
    NEARBY("activities", "附近活动", Icons.Outlined.CalendarMonth),
}
