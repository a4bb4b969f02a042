// Part of the backend stand-in (see BackendStub): wallets — balances, transactions, withdrawal
// quotes and withdrawals with their Idempotency-Key — and the refusals: an expired quote (4007), a
// changed fee rate or balance (4008), withdrawals paused (4009) and too many requests (HTTP 429).
package com.rennolix.stub

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy

class Wallets(private val backend: BackendStub) {
    class Transaction(val id: Long, val direction: String, val type: String, val amountCents: Long, val balanceAfterCents: Long, val remark: String?, val createdAt: Long)

    class Quote(
        val id: String,
        val userId: Long,
        val amountCents: Long,
        val channel: String,
        val targetAccount: String,
        val rateBps: Int,
        val feeExemptCents: Long,
        val feeBaseCents: Long,
        val feeCents: Long,
        val expiresAt: Long,
    ) {
        val actualCents: Long get() = amountCents - feeCents
        var used = false
    }

    class Withdrawal(val id: Long, val quote: Quote, val idempotencyKey: String, var status: String, val createdAt: Long)

    class Wallet {
        var availableCents = 0L
        var pendingReleaseCents = 0L
        /** Settled income that already paid the platform fee; withdrawing it costs no fee again. */
        var feeExemptCents = 0L
        val transactions = mutableListOf<Transaction>()
        val withdrawals = mutableListOf<Withdrawal>()
        val requestTimes = ArrayDeque<Long>()
    }

    private val ids = AtomicLong(7_000)
    val wallets = ConcurrentHashMap<Long, Wallet>()
    val quotes = ConcurrentHashMap<String, Quote>()

    /** The withdrawal fee rate in basis points (trade status reports 100). */
    @Volatile var rateBps = 100
    /** New withdrawal applications are paused (operations' switch). */
    @Volatile var paused = false
    @Volatile var quoteTtlMs = 5 * 60_000L
    /** Quote and withdrawal requests a user may make per minute before 429. */
    @Volatile var requestsPerMinute = 20
    /** While true, a withdrawal is made but its answer never reaches the app (the connection drops). */
    @Volatile var loseWithdrawalAnswers = false

    fun of(userId: Long): Wallet = wallets.getOrPut(userId) { Wallet() }

    /** Adds income to a wallet, as an order's settlement does; [feePaid] when the platform fee was taken. */
    fun credit(userId: Long, cents: Long, type: String = "PROVIDER_INCOME", remark: String? = null, feePaid: Boolean = true) {
        val wallet = of(userId)
        synchronized(wallet) {
            wallet.availableCents += cents
            if (feePaid) wallet.feeExemptCents += cents
            wallet.transactions += Transaction(ids.incrementAndGet(), "IN", type, cents, wallet.availableCents, remark, System.currentTimeMillis())
        }
    }

    private fun throttle(wallet: Wallet) = synchronized(wallet) {
        val now = System.currentTimeMillis()
        while (wallet.requestTimes.isNotEmpty() && wallet.requestTimes.first() < now - 60_000) wallet.requestTimes.removeFirst()
        if (wallet.requestTimes.size >= requestsPerMinute) throw Refused(429, "too many requests")
        wallet.requestTimes.addLast(now)
    }

    private fun withdrawalJson(w: Withdrawal) = buildJsonObject {
        put("id", w.id)
        put("amountCents", w.quote.amountCents)
        put("channel", w.quote.channel)
        put("targetAccount", w.quote.targetAccount)
        put("status", w.status)
        put("createdAt", Accounts.isoTime(w.createdAt))
        put("feeExemptCents", w.quote.feeExemptCents)
        put("feeBaseCents", w.quote.feeBaseCents)
        put("feeRateBps", w.quote.rateBps)
        put("feeCents", w.quote.feeCents)
        put("actualCents", w.quote.actualCents)
        put("feePolicyVersion", POLICY_VERSION)
        put("quoteId", w.quote.id)
    }

    private fun request(body: JsonObject): Triple<Long, String, String> {
        val amount = (body["amountCents"] as? JsonPrimitive)?.longOrNull ?: BackendStub.fail(1001, "请填写提现金额")
        val channel = body.string("channel").orEmpty()
        val account = body.string("targetAccount")?.trim().orEmpty()
        if (amount <= 0) BackendStub.fail(1001, "提现金额需大于 0")
        if (channel !in CHANNELS) BackendStub.fail(1001, "不支持的提现渠道")
        if (account.isEmpty() || account.length > 64) BackendStub.fail(1001, "请填写收款账户")
        return Triple(amount, channel, account)
    }

    fun register() {
        backend.route("GET", "wallet") { call ->
            val wallet = of(call.user())
            synchronized(wallet) {
                buildJsonObject {
                    put("availableCents", wallet.availableCents)
                    put("pendingReleaseCents", wallet.pendingReleaseCents)
                }
            }
        }
        backend.route("GET", "wallet/transactions") { call ->
            val wallet = of(call.user())
            call.page(synchronized(wallet) { wallet.transactions.asReversed().toList() }) {
                buildJsonObject {
                    put("id", it.id)
                    put("direction", it.direction)
                    put("type", it.type)
                    put("amountCents", it.amountCents)
                    put("balanceAfterCents", it.balanceAfterCents)
                    put("remark", it.remark)
                    put("createdAt", Accounts.isoTime(it.createdAt))
                }
            }
        }
        backend.route("GET", "wallet/withdrawals") { call ->
            val wallet = of(call.user())
            call.page(synchronized(wallet) { wallet.withdrawals.asReversed().toList() }, json = ::withdrawalJson)
        }

        backend.route("POST", "wallet/withdrawals/quote") { call ->
            val wallet = of(call.user())
            throttle(wallet)
            if (paused) BackendStub.fail(4009, "当前暂停受理新提现申请")
            val (amount, channel, account) = request(call.body)
            val quote = synchronized(wallet) {
                if (amount > wallet.availableCents) BackendStub.fail(4003, "余额不足")
                val exempt = minOf(amount, wallet.feeExemptCents)
                val base = amount - exempt
                val fee = (base * rateBps + 5_000) / 10_000
                Quote("Q" + UUID.randomUUID().toString().replace("-", ""), call.user(), amount, channel, account, rateBps, exempt, base, fee, System.currentTimeMillis() + quoteTtlMs)
            }
            quotes[quote.id] = quote
            buildJsonObject {
                put("quoteId", quote.id)
                put("amountCents", quote.amountCents)
                put("feeExemptCents", quote.feeExemptCents)
                put("feeBaseCents", quote.feeBaseCents)
                put("feeRateBps", quote.rateBps)
                put("feeCents", quote.feeCents)
                put("actualCents", quote.actualCents)
                put("policyVersion", POLICY_VERSION)
                put("expiresAt", Accounts.isoTime(quote.expiresAt))
            }
        }

        // One Idempotency-Key makes one withdrawal: a repeat of the same request answers with it.
        backend.route("POST", "wallet/withdrawals") { call ->
            val wallet = of(call.user())
            throttle(wallet)
            val key = call.request.getHeader("Idempotency-Key")?.trim().orEmpty()
            if (key.isEmpty()) BackendStub.fail(1001, "缺少 Idempotency-Key")
            val (amount, channel, account) = request(call.body)
            val quoteId = call.body.string("quoteId").orEmpty()
            val made = synchronized(wallet) {
                wallet.withdrawals.firstOrNull { it.idempotencyKey == key }?.let { earlier ->
                    val q = earlier.quote
                    if (q.id != quoteId || q.amountCents != amount || q.channel != channel || q.targetAccount != account) {
                        BackendStub.fail(1005, "该 Idempotency-Key 已用于另一笔申请")
                    }
                    return@synchronized earlier
                }
                if (paused) BackendStub.fail(4009, "当前暂停受理新提现申请")
                val quote = quotes[quoteId]
                if (quote == null || quote.userId != call.user() || quote.amountCents != amount || quote.channel != channel || quote.targetAccount != account) {
                    BackendStub.fail(1001, "报价无效，请重新预估")
                }
                if (quote.used || quote.expiresAt < System.currentTimeMillis()) BackendStub.fail(4007, "报价已过期，请重新预估")
                if (quote.rateBps != rateBps || amount > wallet.availableCents || quote.feeExemptCents > minOf(amount, wallet.feeExemptCents)) {
                    BackendStub.fail(4008, "费率或余额已变化，请重新确认")
                }
                quote.used = true
                wallet.availableCents -= amount
                wallet.feeExemptCents -= quote.feeExemptCents
                val now = System.currentTimeMillis()
                wallet.transactions += Transaction(ids.incrementAndGet(), "OUT", "WITHDRAW", amount, wallet.availableCents, "提现至${CHANNELS.getValue(channel)}", now)
                Withdrawal(ids.incrementAndGet(), quote, key, "APPLYING", now).also { wallet.withdrawals += it }
            }
            // The withdrawal stands; only its answer is lost on the way: the connection drops.
            if (loseWithdrawalAnswers) throw Served(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST))
            withdrawalJson(made)
        }
    }

    companion object {
        const val POLICY_VERSION = "2026-01"
        val CHANNELS = mapOf("WECHAT" to "微信", "ALIPAY" to "支付宝", "BANK" to "银行卡")
    }
}
