/*
 * Centered empty-state block for the activity screens: a title in cardTitle style above supporting
 * text in caption style.
 */
package com.rennolix.app.feature.activities

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2

/** 空状态：一行标题加一段说明文字，居中显示。 */
@Composable
internal fun ActivityEmptyState(title: String, supporting: String) {
    // horizontalAlignment only centers each Text box within the column; TextAlign.Center on each
    // Text is what centers the wrapped lines of a long title or description. Spacing.s separates
    // the two texts, and Spacing.xl pads above and below.
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.xl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Spacing.s),
    ) {
        Text(title, color = warmInk, style = RennolixType.cardTitle, textAlign = TextAlign.Center)
        Text(supporting, color = warmInk2, style = RennolixType.caption, textAlign = TextAlign.Center)
    }
}
