/*
 * Backs a wallet screen: it loads withdrawal availability, the wallet, recent transactions and
 * withdrawals into one UiState flow, and runs a two-step withdrawal where requestQuote must reach
 * Quoted before confirmWithdrawal sends anything. Every input change bumps a shared generation
 * counter and drops the current quote, so quote replies that arrive late are discarded. Each
 * successful quote carries a fresh idempotency key, and confirm reuses that key when a network
 * failure forces a retry. Lasting state goes through uiState, while one-off toast-like messages go
 * through events.
 */
package com.rennolix.app.feature.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.ErrorMessages
import com.rennolix.app.core.network.Wallet
import com.rennolix.app.core.network.WalletApi
import com.rennolix.app.core.network.WalletTransaction
import com.rennolix.app.core.network.Withdrawal
import com.rennolix.app.core.network.WithdrawalCreateRequest
import com.rennolix.app.core.network.WithdrawalQuote
import com.rennolix.app.core.network.WithdrawalQuoteRequest
import com.rennolix.app.core.util.MoneyFormat

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import retrofit2.HttpException

@HiltViewModel
class WalletViewModel @Inject constructor(
    private val walletApi: WalletApi,
    private val api: ApiService,
) : ViewModel() {

    data class UiState(
        val wallet: Wallet? = null,
        val transactions: List<WalletTransaction> = emptyList(),
        val withdrawals: List<Withdrawal> = emptyList(),
        val loading: Boolean = false,
        val error: String? = null,
        val amountText: String = "",
        val channel: String = "WECHAT",
        val account: String = "",
        val quoteState: WithdrawQuoteState = WithdrawQuoteState.Input,
        val quoteError: String? = null,
        val submitting: Boolean = false,
        val withdrawalEnabled: Boolean = false,
    ) {
        /**
         * A null result is treated by inputError as unparsable input.
         */
        val amountCents: Long? get() = MoneyFormat.yuanInputToCents(amountText)
        /**
         * Submitting keeps the quote visible while the request is in flight. Input and Quoting
         * expose none.
         */
        val quote: WithdrawalQuote?
            get() = when (val s = quoteState) {
                is WithdrawQuoteState.Quoted -> s.quote
                is WithdrawQuoteState.Submitting -> s.quote
                else -> null
            }

        /** 输入无效时的提示；null 表示输入有效 */
        val inputError: String?
            get() {
                // The checks run in this order and the first failure wins. For example, with 1000
                // cents available, an input worth 1500 cents gets the balance message. The balance
                // check is skipped while wallet is still null.
                val cents = amountCents
                if (cents == null) return "请输入正确金额（最多两位小数）"
                if (cents <= 0L) return "金额需大于 0"
                if (wallet != null && cents > wallet.availableCents) return "金额不能超过可提现余额"
                if (account.isBlank()) return "请填写收款账户"
                return null
            }
    }

    /**
     * Every change goes through update, which replaces the immutable state atomically.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * tryEmit never suspends. With one buffer slot, a message can wait for a slow collector. If
     * the slot is already full, tryEmit returns false and that message is lost. With no collector
     * at all, emissions are dropped.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 1)
    val events: SharedFlow<String> = _events.asSharedFlow()

    /**
     * Loads data as soon as the screen's ViewModel is created.
     */
    init {
        refresh()
    }

    /**
     * The calls run one after another in a single coroutine. The trade-status failure is caught
     * separately, so the wallet is still loaded when it fails.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true, error = null) }
            try {
                val tradeRes = api.getTradeStatus()
                // Withdrawals are enabled only when the code is 0 and the flag is explicitly true.
                // Missing data counts as disabled.
                val withdrawalEnabled = tradeRes.code == 0 && tradeRes.data?.withdrawalEnabled == true
                _uiState.update { it.copy(withdrawalEnabled = withdrawalEnabled) }
            } catch (_: Exception) {
                _uiState.update { it.copy(withdrawalEnabled = false) }
            }
            try {
                val w = walletApi.getWallet()
                val tx = walletApi.getTransactions(1, 20)
                val wallet = w.data
                val page = tx.data
                // The wallet and its transactions are only shown if both calls succeed. The error
                // text uses the code and message of the call that failed.
                if (w.code == 0 && tx.code == 0 && wallet != null && page != null) {
                    _uiState.update {
                        it.copy(
                            wallet = wallet,
                            transactions = page.list,
                            loading = false,
                        )
                    }
                } else {
                    // For example, if the wallet call succeeded but tx.code is non-zero, the
                    // transaction call's message is shown.
                    val errorText = if (w.code != 0 || wallet == null) {
                        ErrorMessages.messageFor(w.code, w.message)
                    } else {
                        ErrorMessages.messageFor(tx.code, tx.message)
                    }
                    _uiState.update { it.copy(loading = false, error = errorText) }
                }
                // This runs even when the wallet load failed. A non-zero code leaves the previous
                // withdrawals list in place.
                val wd = walletApi.getWithdrawals(1, 20)
                if (wd.code == 0) {
                    _uiState.update { it.copy(withdrawals = wd.data?.list ?: emptyList()) }
                }
            } catch (e: Exception) {
                // This also catches a throw from getWithdrawals, so a successful wallet load can
                // still end with this error showing.
                _uiState.update { it.copy(loading = false, error = "网络异常，请稍后重试") }
            }
        }
    }

    fun onAmountChange(text: String) {
        // Any edit discards the current quote and its idempotency key, so a quote can never be
        // confirmed for different input.
        invalidateQuote()
        _uiState.update { it.copy(amountText = text, quoteError = null) }
    }

    fun onChannelChange(channel: String) {
        // Reselecting the same channel keeps an existing quote.
        if (_uiState.value.channel == channel) return
        invalidateQuote()
        _uiState.update { it.copy(channel = channel, quoteError = null) }
    }

    fun onAccountChange(account: String) {
        invalidateQuote()
        _uiState.update { it.copy(account = account, quoteError = null) }
    }

    /**
     * 预估提现费用。重点：
     * 1. **代际闸门**：输入/渠道/账户变更时序号递增，晚回的旧报价结果丢弃（避免把旧费用标成新金额）；
     * 2. 429：只显式提示，绝不重试。
     */
    fun requestQuote(notice: String? = null) {
        val s = _uiState.value
        // Availability is checked before input validation, so while withdrawals are disabled, only
        // this message appears.
        if (!s.withdrawalEnabled) {
            _uiState.update { it.copy(quoteError = "当前暂停受理新提现申请，可查看已提交的申请。") }
            return
        }
        s.inputError?.let { err -> _uiState.update { it.copy(quoteError = err) }; return }
        // inputError has already rejected a null amount, so this line only narrows the type.
        val cents = s.amountCents ?: return
        val channel = s.channel
        val account = s.account.trim()
        // The generation is captured before launching. Any later edit, new quote or finished
        // submit makes it stale.
        val generation = ++quoteGeneration
        _uiState.update { it.copy(quoteState = WithdrawQuoteState.Quoting, quoteError = notice) }
        viewModelScope.launch {
            val resp = try {
                walletApi.quoteWithdrawal(WithdrawalQuoteRequest(cents, channel, account))
            } catch (e: Exception) {
                // A stale failure is dropped too, so it cannot reset a newer quote back to Input.
                if (generation != quoteGeneration) return@launch
                val httpCode = (e as? HttpException)?.code()
                _uiState.update {
                    it.copy(
                        quoteState = WithdrawQuoteState.Input,
                        quoteError = if (httpCode == 429) "请求过于频繁，请稍后重试" else "网络异常，请稍后重试",
                    )
                }
                return@launch
            }
            if (generation != quoteGeneration) return@launch // 已被用户改动，旧结果作废
            val q = resp.data
            if (resp.code == 0 && q != null) {
                _uiState.update {
                    // Each successful quote gets a new random key, so re-quoting always starts a
                    // separate submission.
                    it.copy(quoteState = WithdrawQuoteState.Quoted(q, UUID.randomUUID().toString()))
                }
            } else {
                _uiState.update {
                    it.copy(
                        quoteState = WithdrawQuoteState.Input,
                        quoteError = ErrorMessages.messageFor(resp.code, resp.message),
                    )
                }
            }
        }
    }

    /**
     * 确认提交。重点：
     * 1. **同一申请同一 Idempotency-Key**：key 随报价生成，提交中保持不变，网络失败重试的是同一 key；
     * 2. 拿到服务端结果（0/各错误码）才丢弃 key；
     * 3. 网络失败：key 不动，提示"结果未知"引导重试；
     * 4. 429：提示重试且**绝不自动重试同一请求**。
     */
    fun confirmWithdrawal() {
        val s = _uiState.value
        // Blocks a second tap while a create request is in flight.
        if (s.submitting) return
        // Accepting Submitting lets a retry after a network failure reuse the same key.
        val pending = when (val q = s.quoteState) {
            is WithdrawQuoteState.Quoted -> PendingWithdrawal(q.quote, q.idempotencyKey)
            is WithdrawQuoteState.Submitting -> PendingWithdrawal(q.quote, q.idempotencyKey)
            else -> return
        }
        // 兜底校验收款账户，空白时不发请求。
        val accountForWithdrawal = s.account.trim()
        if (accountForWithdrawal.isEmpty()) {
            _uiState.update { it.copy(quoteError = "请填写收款账户") }
            return
        }
        _uiState.update {
            it.copy(
                quoteState = WithdrawQuoteState.Submitting(pending.quote, pending.idempotencyKey),
                quoteError = null,
                submitting = true,
            )
        }
        viewModelScope.launch {
            val resp = try {
                walletApi.createWithdrawal(
                    pending.idempotencyKey,
                    WithdrawalCreateRequest(pending.quote.amountCents, s.channel, accountForWithdrawal, pending.quote.quoteId),
                )
            } catch (e: Exception) {
                // quoteState stays Submitting with the same key, so the next confirm sends an
                // identical request.
                _uiState.update { it.copy(submitting = false) }
                val httpCode = (e as? HttpException)?.code()
                // A 429 (Too Many Requests) reply is only reported. The request is never resent
                // automatically.
                _events.tryEmit(
                    if (httpCode == 429) "提交未完成，请重试（不会重复扣款）" else "提交结果未知，请重试（不会重复扣款）",
                )
                return@launch
            }
            when (resp.code) {
                0 -> {
                    // Bumping the generation here discards any quote reply still in flight,
                    // because the submission has finished.
                    quoteGeneration++
                    _uiState.update {
                        it.copy(
                            amountText = "",
                            account = "",
                            quoteState = WithdrawQuoteState.Input,
                            quoteError = null,
                            submitting = false,
                        )
                    }
                    _events.tryEmit("提现申请已提交，等待审核打款")
                    // Reloads the wallet and withdrawals so the new request and the changed
                    // balance appear.
                    refresh()
                }
                4007 -> { // 报价过期
                    quoteGeneration++
                    _uiState.update {
                        it.copy(
                            quoteState = WithdrawQuoteState.Input,
                            quoteError = "报价已过期，请重新预估",
                            submitting = false,
                        )
                    }
                }
                4008 -> { // 费率/余额已变：重新预估
                    // requestQuote re-validates the current input. If validation fails, its error
                    // replaces this notice.
                    invalidateQuote()
                    _uiState.update { it.copy(submitting = false) }
                    requestQuote("费率或余额已变化，请重新确认")
                }
                4009 -> { // 暂停受理
                    quoteGeneration++
                    _uiState.update {
                        it.copy(
                            quoteState = WithdrawQuoteState.Input,
                            quoteError = "当前暂停受理新提现申请",
                            submitting = false,
                        )
                    }
                }
                else -> { // 其他错误：回到输入态
                    quoteGeneration++
                    _uiState.update {
                        it.copy(
                            quoteState = WithdrawQuoteState.Input,
                            quoteError = ErrorMessages.messageFor(resp.code, resp.message),
                            submitting = false,
                        )
                    }
                }
            }
        }
    }

    /**
     * Shared by requestQuote, confirmWithdrawal and invalidateQuote. The coroutines launched in
     * viewModelScope resume on the main dispatcher, which is where they compare this value.
     */
    private var quoteGeneration: Int = 0

    /**
     * Leaves quoteError untouched; each caller sets or clears it itself.
     */
    private fun invalidateQuote() {
        quoteGeneration++
        _uiState.update { it.copy(quoteState = WithdrawQuoteState.Input) }
    }

    /**
     * Pairs the quote with its key at the moment confirm starts, so the launched request does not
     * depend on later state changes.
     */
    private data class PendingWithdrawal(
        val quote: WithdrawalQuote,
        val idempotencyKey: String,
    )
}
