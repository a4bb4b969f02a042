package com.rennolix.app.feature.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.rennolix.app.core.designsystem.CardBrandMark
import com.rennolix.app.core.designsystem.CardKeyValueRow
import com.rennolix.app.core.designsystem.CardLightButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.MoneyText
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StatusBadge
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.rennolixCard
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink3
import com.rennolix.app.core.designsystem.line

@Composable
private fun StickyOrderCard(
    session: ChatSession,
    onViewOrder: (Long) -> Unit,
    onViewList: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.L),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .rennolixCard(),
        ) {
            Column(modifier = Modifier.padding(Spacing.L)) {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val orderTitle = session.orderTitle
                    // A null title renders as empty text. The weighted text keeps the brand mark
                    // pinned to the row's end.
                    val s = orderTitle.orEmpty()
                    Text(
                        text = s,
                        modifier = Modifier.weight(1f),
                        color = ink,
                        fontWeight = FontWeight.Bold,
                        style = RennolixType.CardTitle
                    )
                    CardBrandMark()
                }
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = Spacing.M),
                    color = line,
                )
                val status = session.orderStatus
                // A blank status hides the row just as null does, so an empty badge never renders.
                if (!status.isNullOrBlank()) {
                    CardKeyValueRow(label = "状态") {
                        StatusBadge(status = status, contentColor = orderStatusColor(status))
                    }
                    Spacer(Modifier.height(Spacing.S))
                }
                val orderCents = session.orderCents
                // Only null hides the amount; zero cents still shows as a money value.
                if (orderCents != null) {
                    val cents = orderCents
                    CardKeyValueRow(label = "金额") {
                        MoneyText(cents = cents)
                    }
                    // This larger gap separates the button from the rows. Without an amount, only
                    // the small status spacer sits above it.
                    Spacer(Modifier.height(Spacing.L))
                }
                val orderId = session.orderId
                // The detail button is disabled when the session has no order attached.
                val hasOrder = orderId != null
                CardLightButton(
                    text = "查看订单详情",
                    onClick = {
                        if (orderId != null) {
                            onViewOrder(orderId)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = hasOrder,
                )
            }
        }
        // The hint and list link sit below the card, outside its styled surface.
        Column(
            modifier = Modifier.padding(
                start = Spacing.Xs,
                top = Spacing.S
            ),
        ) {
            Text(
                text = "如有疑问可在会话中沟通，或前往订单列表查看。",
                color = ink3,
                style = RennolixType.Caption
            )
            // Padding comes before clickable here, so the vertical padding lies outside the tap
            // area and only the text itself responds to taps.
            Text(
                text = "查看订单列表",
                modifier = Modifier
                    .padding(
                        top = Spacing.Xs,
                        bottom = Spacing.Xs
                    )
                    .clickable(onClick = onViewList),
                color = brand,
                fontWeight = FontWeight.SemiBold,
                style = RennolixType.Body,
            )
        }
    }
}
