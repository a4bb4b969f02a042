/*
 * Draws the order snapshot card in a padded column: a bold title, rows for the snapshot's service
 * title, list price and payable amount, an optional category row, and a closing note in secondary
 * ink, all read from the OrderSnapshot given at construction.
 */
package com.rennolix.app.feature.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.rennolix.app.core.designsystem.Ink
import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.network.OrderSnapshot
import com.rennolix.app.core.util.MoneyFormat

internal class OrderSnapshotCardContent(
    private val snapshot: OrderSnapshot,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(modifier = Modifier.padding(all = Spacing.m), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
              Text(text = "交易快照（下单时冻结）", color = Ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
              Spacer(modifier = Modifier.height(Spacing.xs))
              SnapshotRow("服务内容", snapshot.title)
              SnapshotRow("快照标价", "\u00a5" + MoneyFormat.centsToYuan(snapshot.listPriceCents))
              SnapshotRow("快照应付", "\u00a5" + MoneyFormat.centsToYuan(snapshot.payAmountCents))
              // Copying the nullable property into a local lets the null check below smart-cast it
              // to non-null for SnapshotRow.
              val categoryPath = snapshot.categoryPath
              // A null category path skips this row entirely.
              if (categoryPath != null) {
                SnapshotRow("类目", categoryPath)
              }
              Text(text = "改价/改标题不影响本单；争议与退款以此为准",
                  color = Ink2, style = MaterialTheme.typography.labelSmall)
            }
    }
}
