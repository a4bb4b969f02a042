/*
 * Draws the withdrawal request form, and what it shows depends on WithdrawQuoteState. Without a
 * quote it offers the estimate button. With a quote, or with one being submitted, it shows the
 * quote card with a confirm action instead. Field values and every state live with the caller, and
 * the form only reports edits and clicks through its callbacks. walletScreenContent re-runs this
 * form with a fixed set of arguments against a Composer supplied by the caller.
 */
package com.rennolix.app.feature.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.risk
import com.rennolix.app.core.designsystem.warmInk2

/**
 * 提现表单：金额、收款账户，先「预估费用」，拿到报价后在明细卡里确认。
 * enabled 为 false（平台暂停受理）时输入与预估都停用，只留提示。
 */
@Composable
internal fun WithdrawalForm(
    amountText: String,
    account: String,
    quoteState: WithdrawQuoteState,
    submitting: Boolean,
    channelLabel: String,
    notice: String,
    enabled: Boolean,
    onAmountChange: (String) -> Unit,
    onAccountChange: (String) -> Unit,
    onQuote: () -> Unit,
    onConfirm: () -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.s)) {
        // When paused, the notice sits above the fields, which stay visible but disabled.
        if (!enabled) {
            Text("当前暂停受理新提现申请，可查看已提交的申请。", style = RennolixType.caption, color = warmInk2)
        }
        // 提交中锁住输入，避免改动把正在提交的报价作废
        val editable = enabled && quoteState !is WithdrawQuoteState.Submitting
        // Fields are editable in any state except Submitting, including Quoted, while enabled is
        // true. The decimal keyboard is only a hint, and the text is not filtered here.
        OutlinedTextField(
            value = amountText,
            onValueChange = onAmountChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = editable,
            label = { Text("提现金额（元）") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        )
        OutlinedTextField(
            value = account,
            onValueChange = onAccountChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = editable,
            label = { Text("${channelLabel}收款账户") },
            singleLine = true,
        )
        // A blank notice hides the warning line.
        if (notice.isNotBlank()) {
            Text(notice, style = RennolixType.caption, color = risk)
        }
        // Quoted always draws the card with submitting false. Every other state falls to the
        // button, which shows a spinner during Quoting. The button's enabled flag follows only
        // enabled, not the quote state.
        when (quoteState) {
            is WithdrawQuoteState.Quoted -> WithdrawalQuoteCard(quoteState.quote, submitting = false, onConfirm = onConfirm)
            // 提交中且请求已结束（结果未知）时，同一报价与幂等键可再次提交
            is WithdrawQuoteState.Submitting -> WithdrawalQuoteCard(
                quoteState.quote,
                submitting = submitting,
                onConfirm = onConfirm,
                retrying = !submitting,
            )
            else -> RennolixButton(
                text = "预估费用",
                onClick = onQuote,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                loading = quoteState is WithdrawQuoteState.Quoting,
            )
        }
    }
}

/**
 * [WithdrawalForm] 的编译器形态入口（重组回调 [WalletScreenSyntheticLambda0] 用它按原参数重跑表单）。
 * changed / mask 是稳定性与默认参数位，这里不做跳过判断，直接交给组合器重跑。
 */
internal fun walletScreenContent(
    amountText: String,
    account: String,
    quoteState: WithdrawQuoteState,
    submitting: Boolean,
    channelLabel: String,
    notice: String,
    enabled: Boolean,
    onAmountChange: (String) -> Unit,
    onAccountChange: (String) -> Unit,
    onQuote: () -> Unit,
    onConfirm: () -> Unit,
    @Suppress("UNUSED_PARAMETER") changed: Int,
    @Suppress("UNUSED_PARAMETER") mask: Int,
    composer: Composer?,
    force: Int,
) {
    // changed and mask are ignored, and the composer, which may be null, and force are passed
    // straight in as the invocation's arguments.
    val form: @Composable () -> Unit = {
        WithdrawalForm(
            amountText, account, quoteState, submitting, channelLabel, notice, enabled,
            onAmountChange, onAccountChange, onQuote, onConfirm,
        )
    }
    // A composable lambda runs as (Composer, Int) -> Unit.
    @Suppress("UNCHECKED_CAST")
    (form as (Composer?, Int) -> Unit).invoke(composer, force)
}
