/*
 * Shows the withdrawal quote that the user confirms before submitting, plus small text helpers for
 * fee rates, net amounts, statuses and masked accounts. The card renders one QuoteRow per quote
 * field, prefixing each cent amount formatted by MoneyFormat with "¥", and hands the tap to
 * onConfirm. The helpers are pure functions of their arguments.
 */
package com.rennolix.app.feature.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.brand
import com.rennolix.app.core.designsystem.card
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.ink2
import com.rennolix.app.core.network.Withdrawal
import com.rennolix.app.core.network.WithdrawalQuote
import com.rennolix.app.core.util.MoneyFormat

/** 试算明细卡：金额 / 免重复收费 / 计费 / 服务费 / 预计到账，确认后再提交。 */
@Composable
fun WithdrawalQuoteCard(quote: WithdrawalQuote, submitting: Boolean, onConfirm: () -> Unit, retrying: Boolean = false) {
    Card(Modifier.fillMaxWidth(), MaterialTheme.shapes.small, CardDefaults.cardColors(containerColor = card)) {
        Column(Modifier.fillMaxWidth().padding(Spacing.m), verticalArrangement = Arrangement.spacedBy(Spacing.s), horizontalAlignment = Alignment.Start) {
            Text("确认提现", color = ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
            QuoteRow("申请金额", "¥" + MoneyFormat.formatCents(quote.amountCents))
            QuoteRow("适用费率", feeRatePercentText(quote.feeRateBps))
            // The fee-exempt row appears only for a positive exempt amount; zero or negative hides
            // it.
            if (quote.feeExemptCents > 0) QuoteRow("已结算免重复收费金额", "¥" + MoneyFormat.formatCents(quote.feeExemptCents))
            QuoteRow("本次计费金额", "¥" + MoneyFormat.formatCents(quote.feeBaseCents))
            QuoteRow("平台服务费", "¥" + MoneyFormat.formatCents(quote.feeCents))
            QuoteRow("预计到账", "¥" + MoneyFormat.formatCents(quote.actualCents), emphasized = true)
            // The submitting label wins over retrying, and only submitting disables the button, so
            // a retry stays tappable.
            RennolixButton(
                text = when { submitting -> "提交中…"; retrying -> "重试提交"; else -> "确认申请" },
                onClick = onConfirm,
                enabled = !submitting,
            )
        }
    }
}

@Composable
private fun QuoteRow(label: String, value: String, emphasized: Boolean = false) {
    // Label and value each get weight 1f, so each takes half the width. Long text wraps inside its
    // half, and top alignment keeps the first lines level.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(label, color = ink2, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(value, color = if (emphasized) brand else ink, style = MaterialTheme.typography.bodyMedium, fontWeight = if (emphasized) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.End, modifier = Modifier.weight(1f))
    }
}

/**
 * Turns basis points into a percent with trailing zeros dropped: 250 gives whole 2 and fraction
 * 50, which becomes "2.5%"; 5 pads to "05" and gives "0.05%"; 1500 gives "15%". Zero and negative
 * values give "0%".
 */
internal fun feeRatePercentText(bps: Int): String {
    if (bps <= 0) return "0%"
    val whole = bps / 100
    val fraction = bps % 100
    return if (fraction == 0) "$whole%" else "$whole.${fraction.toString().padStart(2, '0').trimEnd('0')}%"
}

/** 实际到账：actual 大于 0 时取 actual，否则取申请金额。 */
internal fun withdrawalNetCents(withdrawal: Withdrawal): Long = if (withdrawal.actualCents > 0) withdrawal.actualCents else withdrawal.amountCents

/**
 * This inherits the fallback, so a non-positive actual amount shows the requested amount.
 */
internal fun withdrawalNetText(withdrawal: Withdrawal): String = "到账 ¥" + MoneyFormat.formatCents(withdrawalNetCents(withdrawal))

/**
 * Codes not listed are shown as the raw status string.
 */
internal fun withdrawalStatusLabel(status: String): String = when (status) {
    "APPLYING" -> "审核中"
    "AUDIT_REJECTED" -> "审核未通过"
    "PAYING" -> "打款中"
    "SUCCESS" -> "已到账"
    "FAILED" -> "打款失败"
    else -> status
}

/**
 * Trims, then keeps the first two and last two characters: "6222001234" becomes "62******34". Four
 * or fewer characters, including empty input, always give "****".
 */
internal fun maskAccount(account: String): String {
    val a = account.trim()
    return if (a.length <= 4) "****" else a.take(2) + "*".repeat(a.length - 4) + a.takeLast(2)
}
