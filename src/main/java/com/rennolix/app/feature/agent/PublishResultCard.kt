/*
 * Renders a summary card for a just-published listing: a title row, a colored status badge,
 * key-value rows for service, time, address and price, and a full-width button that hands the
 * listing id back to the caller. resultStatusColor picks the badge color, and resultStatusLabel
 * supplies its text from the same status string. Optional rows appear only when their value is
 * present, so the card's height follows the data.
 */
package com.rennolix.app.feature.agent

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.rennolix.app.core.designsystem.CardBrandMark
import com.rennolix.app.core.designsystem.CardKeyValueRow
import com.rennolix.app.core.designsystem.CardLightButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.MoneyText
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StatusBadge
import com.rennolix.app.core.designsystem.rennolixCard
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.designsystem.line
import com.rennolix.app.core.designsystem.risk
import com.rennolix.app.core.designsystem.trust
import com.rennolix.app.core.designsystem.warn

/**
 * Any status not listed, including an empty string, falls back to ink2, the caption color, so an
 * unexpected value renders neutral instead of failing.
 */
fun resultStatusColor(status: String): Color = when (status) {
    "ON_SALE" -> trust
    "PENDING_AUDIT" -> warn
    "AUDIT_REJECTED" -> risk
    else -> ink2
}

/**
 * 发布结果卡片，展示刚发布的这条信息的状态、服务、时间、地址和价格。
 * 表单区的 key-value 排版沿用 [CardKeyValueRow]，状态行用 [StatusBadge]。
 */
@Composable
fun PublishResultCard(
    result: PublishResultUi,
    onOpen: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The card styling sits on the outer Column and the padding on the inner one, so the card
    // surface spans the full width while content is inset by Spacing.l.
    Column(modifier = modifier.fillMaxWidth().rennolixCard()) {
        Column(modifier = Modifier.padding(Spacing.l)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = result.title.ifBlank { result.serviceType },
                    style = RennolixType.cardTitle,
                    color = ink,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f),
                )
                CardBrandMark()
            }
            HorizontalDivider(
                modifier = Modifier.padding(vertical = Spacing.m),
                color = line,
            )

            // 状态行：「状态」+ 彩色 StatusBadge。
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    modifier = Modifier.padding(end = Spacing.s),
                    text = "状态",
                    style = RennolixType.caption,
                    color = ink2,
                )
                StatusBadge(
                    text = resultStatusLabel(result.status),
                    color = resultStatusColor(result.status),
                )
            }

            Spacer(Modifier.height(Spacing.s))
            CardKeyValueRow(label = "服务") {
                Text(result.serviceType, style = RennolixType.body, color = ink)
            }
            // Null and whitespace-only values both hide the row; the Spacer is inside the branch
            // so a hidden row leaves no extra gap.
            if (!result.timeText.isNullOrBlank()) {
                Spacer(Modifier.height(Spacing.s))
                CardKeyValueRow(label = "时间") {
                    Text(result.timeText, style = RennolixType.body, color = ink)
                }
            }
            if (!result.address.isNullOrBlank()) {
                Spacer(Modifier.height(Spacing.s))
                CardKeyValueRow(label = "地址") {
                    Text(
                        result.address,
                        style = RennolixType.body,
                        color = ink,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
            // A null priceCents hides the row; 0L shows "免费" (free), while any other value such as
            // 1500L goes to MoneyText.
            result.priceCents?.let { cents ->
                Spacer(Modifier.height(Spacing.s))
                CardKeyValueRow(label = "价格") {
                    if (cents == 0L) Text("免费") else MoneyText(cents)
                }
            }

            Spacer(Modifier.height(Spacing.l))
            // Only listingId is passed out; navigation is left to the caller's onOpen.
            CardLightButton(
                text = "查看详情",
                onClick = { onOpen(result.listingId) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
