/*
 * Two label-and-value row composables for order cards; AmountRow formats cents as yuan and leaves
 * the layout to SnapshotRow.
 */
package com.rennolix.app.feature.order

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.rennolix.app.core.designsystem.Ink
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.util.MoneyFormat

/** 金额卡的一行：左侧名称，右侧以元显示的金额。 */
@Composable
internal fun AmountRow(label: String, cents: Long) {
    // MoneyFormat does the cents-to-yuan conversion; this line only puts the currency sign in
    // front of its result.
    SnapshotRow(label, "\u00a5" + MoneyFormat.centsToYuan(cents))
}

/** 订单卡里的一行「名称 + 值」，值靠右，过长时换行。 */
@Composable
internal fun SnapshotRow(label: String, value: String) {
    // Top alignment keeps the label beside the first line when a long value wraps.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.xs),
        verticalAlignment = Alignment.Top,
    ) {
        Text(text = label, color = Ink2, style = MaterialTheme.typography.bodySmall)
        // Only the value is weighted: the label keeps its natural width and the value takes the
        // rest, right-aligned.
        Text(
            text = value,
            modifier = Modifier.weight(1f).padding(start = Spacing.m),
            color = Ink,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
