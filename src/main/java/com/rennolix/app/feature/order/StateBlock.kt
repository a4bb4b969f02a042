/*
 * Draws a full-screen state panel: an optional spinner, an optional centred message, then any
 * caller content, stacked in one column in that order.
 */
package com.rennolix.app.feature.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink2

/**
 * 整屏状态块：加载中转圈，或一段说明文字，下面可再放按钮（如「重试」）。
 * Centred in the space it is given.
 */
@Composable
internal fun StateBlock(
    isLoading: Boolean = false,
    message: String? = null,
    columnScope: @Composable ColumnScope.() -> Unit = {},
) {
    // fillMaxSize with centred vertical arrangement puts the whole stack in the middle of the
    // available space, and spacedBy adds gaps only between children that are actually emitted.
    Column(
        modifier = Modifier.fillMaxSize().padding(Spacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Spacing.s, Alignment.CenterVertically),
    ) {
        // isLoading and message are independent, so both can show at once.
        if (isLoading) CircularProgressIndicator()
        if (message != null) {
            Text(message, color = ink2, style = RennolixType.body, textAlign = TextAlign.Center)
        }
        // Caller content such as a retry button always comes last, below the message.
        columnScope()
    }
}
