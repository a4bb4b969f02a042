/*
 * Renders the wallet page from WalletViewModel's uiState as one lazy list. The list holds the
 * balance card, an optional loading or error row, and the withdrawal section with channel chips
 * and WithdrawalForm. Below those come the account transactions and the withdrawal history. Edits
 * and actions go back through the model's handlers, and one-off model.events are shown in the
 * snackbar. Whether the balance is shown is kept on this screen, not in the model. Every card,
 * including the rows, uses the shared WalletSection container.
 */
package com.rennolix.app.feature.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.core.designsystem.MoneyText
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.SectionTitle
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.StatusBadge
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmIndigo
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmInk3
import com.rennolix.app.core.network.Wallet
import com.rennolix.app.core.network.WalletTransaction
import com.rennolix.app.core.network.Withdrawal
import com.rennolix.app.core.util.MoneyFormat
import com.rennolix.app.core.util.TimeText
import com.rennolix.app.core.util.TxTypes
import com.rennolix.app.core.util.WithdrawChannels

/** 提现渠道，默认微信（与 WalletViewModel.UiState.channel 一致）。 */
private val withdrawChannels = listOf("WECHAT", "ALIPAY", "BANK")

/**
 * 钱包：余额（可隐藏）、提现（预估 → 确认）、账户流水与提现记录。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(
    onBack: () -> Unit,
    model: WalletViewModel = hiltViewModel(),
) {
    // Collection runs only while the lifecycle is at least STARTED, and each new state recomposes
    // the screen.
    val state by model.uiState.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions, so the LaunchedEffect below is not restarted.
    val snackbar = remember { SnackbarHostState() }
    // The visibility survives configuration changes and saved-state restoration, and it starts as
    // visible.
    val balanceVisible = rememberSaveable { mutableStateOf(true) }
    // This is rebuilt only when a different onBack instance arrives.
    val backButton = remember(onBack) { WalletBackButton(onBack) }
    // The key is the state holder, not its value, and rememberSaveable keeps the same holder, so
    // this is built once per screen instance.
    val toggleIcon = remember(balanceVisible) { WalletBalanceToggleIcon(balanceVisible) }

    // collect suspends for the flow's lifetime. The effect restarts if model or snackbar changes,
    // and it is cancelled when the screen leaves composition.
    LaunchedEffect(model, snackbar) { model.events.collect(WalletSnackbarCollector(snackbar)) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("钱包") },
                navigationIcon = { backButton() },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = warmBase,
                    titleContentColor = warmInk,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = warmBase,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(Spacing.l),
            verticalArrangement = Arrangement.spacedBy(Spacing.m),
        ) {
            // Fixed keys let items keep their state when the loading or error row appears or
            // disappears above them.
            item(key = "balance") {
                BalanceCard(
                    wallet = state.wallet,
                    visible = balanceVisible.value,
                    onToggle = { balanceVisible.value = !balanceVisible.value },
                    toggleIcon = { toggleIcon() },
                )
            }
            // The local copy lets error be smart-cast to non-null inside the when.
            val error = state.error
            when {
                // The spinner shows only before any wallet has loaded; a reload that already has a
                // wallet shows the old balance instead. Because loading is checked first, an error
                // set during a first load is not shown. At most one of these rows appears, and
                // neither appears once the wallet is loaded with no error.
                state.loading && state.wallet == null -> item(key = "loading") {
                    Box(Modifier.fillMaxWidth().padding(Spacing.l), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // The result of WalletErrorItem is invoked with this item's scope.
                error != null -> item(key = "error") { WalletErrorItem(error, model)(this) }
            }
            // The withdrawal section is always listed, even while loading or after an error.
            item(key = "withdraw") {
                WalletSection {
                    SectionTitle("申请提现")
                    Row(horizontalArrangement = Arrangement.spacedBy(Spacing.s)) {
                        // A chip is selected only when its string equals state.channel exactly, so
                        // a channel outside this list selects none. All chips are disabled while
                        // withdrawals are paused or a submit is running.
                        withdrawChannels.forEach { channel ->
                            FilterChip(
                                selected = state.channel == channel,
                                onClick = { model.onChannelChange(channel) },
                                label = { Text(WithdrawChannels.label(channel)) },
                                enabled = state.withdrawalEnabled && !state.submitting,
                            )
                        }
                    }
                    // A null quoteError becomes an empty notice, which the form hides.
                    WithdrawalForm(
                        amountText = state.amountText,
                        account = state.account,
                        quoteState = state.quoteState,
                        submitting = state.submitting,
                        channelLabel = WithdrawChannels.label(state.channel),
                        notice = state.quoteError.orEmpty(),
                        enabled = state.withdrawalEnabled,
                        onAmountChange = model::onAmountChange,
                        onAccountChange = model::onAccountChange,
                        onQuote = { model.requestQuote() },
                        onConfirm = model::confirmWithdrawal,
                    )
                }
            }
            item(key = "tx-title") { SectionTitle("账户流水") }
            // items() adds nothing for an empty list, so only the placeholder row appears then.
            if (state.transactions.isEmpty()) {
                item(key = "tx-empty") { EmptyLine("暂无流水") }
            }
            // The "tx-" and "wd-" prefixes keep equal ids in the two lists from sharing a key. A
            // repeated id within one list would still give duplicate keys, which LazyColumn
            // rejects.
            items(state.transactions, key = { "tx-${it.id}" }) { TransactionRow(it) }
            item(key = "wd-title") { SectionTitle("提现记录") }
            if (state.withdrawals.isEmpty()) {
                item(key = "wd-empty") { EmptyLine("暂无提现记录") }
            }
            items(state.withdrawals, key = { "wd-${it.id}" }) { WithdrawalRow(it) }
        }
    }
}

/**
 * The shared card used by every section and row: full width, 22dp rounded warmCard, Spacing.l
 * padding and Spacing.s between children.
 */
@Composable
private fun WalletSection(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxWidth().warmCard(RoundedCornerShape(22.dp)).padding(Spacing.l),
        verticalArrangement = Arrangement.spacedBy(Spacing.s),
    ) { content() }
}

/**
 * Three cases: a null wallet shows "--" whatever visible is, visible shows availableCents through
 * MoneyText, and hidden shows "****". The pending line appears only with a wallet, and the same
 * toggle masks it.
 */
@Composable
private fun BalanceCard(wallet: Wallet?, visible: Boolean, onToggle: () -> Unit, toggleIcon: @Composable () -> Unit) {
    WalletSection {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("可提现余额", style = RennolixType.caption, color = warmInk2, modifier = Modifier.weight(1f))
            // The toggle stays clickable even before a wallet has loaded.
            IconButton(onClick = onToggle) { toggleIcon() }
        }
        when {
            wallet == null -> Text("--", style = RennolixType.pageTitle, color = warmInk)
            visible -> MoneyText(wallet.availableCents, large = true, color = warmInk)
            else -> Text("****", style = RennolixType.pageTitle, color = warmInk)
        }
        if (wallet != null) {
            Text(
                text = "待结算 " + if (visible) "¥" + MoneyFormat.formatCents(wallet.pendingReleaseCents) else "****",
                style = RennolixType.caption,
                color = warmIndigo,
            )
        }
    }
}

@Composable
private fun EmptyLine(text: String) {
    // Used for the empty transaction and withdrawal placeholders.
    Text(text, style = RennolixType.caption, color = warmInk3, modifier = Modifier.padding(vertical = Spacing.s))
}

/**
 * direction is uppercased before matching, so "out" also gets "-". The sign comes only from
 * direction, never from the sign of amountCents.
 */
@Composable
private fun TransactionRow(tx: WalletTransaction) {
    // 只认 IN / OUT 两种方向加正负号，其他方向原样显示金额
    val sign = when (tx.direction.uppercase()) {
        "IN" -> "+"
        "OUT" -> "-"
        else -> ""
    }
    WalletSection {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(TxTypes.label(tx.type), style = RennolixType.cardTitle, color = warmInk, modifier = Modifier.weight(1f))
            Text(sign + "¥" + MoneyFormat.formatCents(tx.amountCents), style = RennolixType.cardTitle, color = warmInk)
        }
        // The remark is shown only when it is non-null and not blank, cut to two lines with an
        // ellipsis.
        tx.remark?.takeIf { it.isNotBlank() }?.let {
            Text(it, style = RennolixType.caption, color = warmInk2, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        Row {
            Text(TimeText.short(tx.createdAt), style = RennolixType.micro, color = warmInk3, modifier = Modifier.weight(1f))
            // The balance after the transaction is shown only when present; otherwise the time
            // fills the row.
            tx.balanceAfterCents?.let {
                Text("余额 ¥" + MoneyFormat.formatCents(it), style = RennolixType.micro, color = warmInk3)
            }
        }
    }
}

/**
 * Shows amount and status, then the channel label with the account as maskAccount returns it, then
 * time and withdrawalNetText.
 */
@Composable
private fun WithdrawalRow(withdrawal: Withdrawal) {
    WalletSection {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "¥" + MoneyFormat.formatCents(withdrawal.amountCents),
                style = RennolixType.cardTitle,
                color = warmInk,
                modifier = Modifier.weight(1f),
            )
            // The badge colour is the same for every status, and only its label changes.
            StatusBadge(withdrawalStatusLabel(withdrawal.status), warmIndigo)
        }
        Text(
            WithdrawChannels.label(withdrawal.channel) + " " + maskAccount(withdrawal.targetAccount),
            style = RennolixType.caption,
            color = warmInk2,
        )
        Row {
            Text(TimeText.short(withdrawal.createdAt), style = RennolixType.micro, color = warmInk3, modifier = Modifier.weight(1f))
            Text(withdrawalNetText(withdrawal), style = RennolixType.micro, color = warmInk3)
        }
    }
}
