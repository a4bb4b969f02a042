/*
 * Holds two composable lambdas as single shared values, so the cancel button text and the small
 * brand badge can be passed as slot content.
 */
package com.rennolix.app.core.designsystem

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * cancelLabel has a RowScope receiver, so it only fits a slot that gives a RowScope, such as a
 * button's content; brandBadge has no receiver and fits any slot.
 */
internal object ComposableSingletons {
    // Content of the cancel text button.
    val cancelLabel: @Composable RowScope.() -> Unit = { Text("取消", color = ink2) }

    // Small "有伴" badge label.
    val brandBadge: @Composable () -> Unit = {
        val micro = RennolixType.micro
        Text("有伴", modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp), style = micro, color = brand, fontWeight = FontWeight.SemiBold)
    }
}
