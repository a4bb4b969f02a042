/*
 * Draws an order's amount card body in a padded column: service and paid amount rows, a refund row
 * only when one exists, then a hint line in secondary ink chosen by whether the order is free.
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

import com.rennolix.app.core.designsystem.Ink2
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.network.Order

internal class OrderAmountCardContent(
    private val order: Order,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(modifier = Modifier.padding(all = Spacing.m), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
              AmountRow("服务金额", order.amountCents)
              AmountRow("实付金额", order.payAmountCents)
              // A null refundCents counts as 0, so the row appears only for a positive refund;
              // null, 0 or negative amounts hide it.
              if ((order.refundCents ?: 0L) > 0L) {
                AmountRow("退款金额", order.refundCents ?: 0L)
              }
              Spacer(modifier = Modifier.height(Spacing.s))
              // Only an amountCents of exactly 0 selects the free-order hint; any other value gets
              // the escrow-and-payout hint.
              val hint = if (order.amountCents == 0L) "免费订单 · 验收通过后订单完成。" else "平台托管 · 验收通过后放款给服务方；驳回或争议按规则退回或冻结。"
              Text(text = hint, color = Ink2, style = MaterialTheme.typography.bodySmall)
            }
    }
}
