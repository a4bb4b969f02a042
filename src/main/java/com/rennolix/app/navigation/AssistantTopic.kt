/*
 * Defines a fixed set of assistant topics, each bundling a display label, a prompt text, an icon
 * and a tint colour, so one constant carries everything needed to present a topic.
 */
package com.rennolix.app.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.rennolix.app.core.designsystem.warmAction
import com.rennolix.app.core.designsystem.warmGreen
import com.rennolix.app.core.designsystem.warmIndigo

enum class AssistantTopic(
    val label: String,
    val prompt: String,
    val icon: ImageVector,
    val tint: Color,
) {
    /**
     * GENERAL has an empty prompt, unlike ACTIVITY and BUSINESS, which each hold a preset
     * sentence.
     */
    GENERAL(
        label = "有伴助手",
        prompt = "",
        icon = Icons.Outlined.AutoAwesome,
        tint = warmIndigo,
    ),
    ACTIVITY(
        label = "活动搭子",
        prompt = "我想找附近的活动和搭子。",
        icon = Icons.Outlined.CalendarMonth,
        tint = warmGreen,
    ),
    BUSINESS(
        label = "商机助手",
        prompt = "我想了解适合我的项目合作机会。",
        icon = Icons.Outlined.WorkOutline,
        tint = warmAction,
    ),
}
