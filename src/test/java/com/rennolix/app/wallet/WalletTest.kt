/*
 * Drives the wallet screen through Compose on Robolectric against the test backend, then checks
 * both what the screen shows and the withdrawals and balance the backend holds. openWallet signs
 * in, credits the account, launches the app and opens 钱包 from the drawer; quote fills the amount
 * and account fields and asks for an estimate. The second test turns backend settings on and off
 * one after another, and each refusal's setting is reset before the next step, because the screen
 * and the backend state carry over between steps.
 */
package com.rennolix.app.wallet

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rennolix.app.AppRule
import com.rennolix.app.profile.ProfileTest.Companion.tap
import com.rennolix.stub.Wallets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The wallet: balance, transactions and withdrawals, a quote, the withdrawal and the server's refusals. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule
    val rule = AppRule()

    /**
     * Set by openWallet from the backend's record for the signed-in account. Reading it before
     * openWallet throws, since it is lateinit.
     */
    private lateinit var wallet: Wallets.Wallet

    /** ¥100 in the wallet, ¥60 of it income that already paid the platform fee; home → drawer → 钱包. */
    private fun openWallet() {
        val account = rule.signIn()
        rule.backend.wallets.credit(account.id, 6_000, remark = "订单 #31 收入")
        // The refund is credited with feePaid = false, so only the ¥60 income is exempt from the
        // fee. The fee figures in both tests rest on this split.
        rule.backend.wallets.credit(account.id, 4_000, type = "REFUND", remark = "订单 #32 退款", feePaid = false)
        wallet = rule.backend.wallets.of(account.id)
        rule.launch()
        rule.waitFor("附近活动")
        rule.compose.onNodeWithContentDescription("菜单").performClick()
        rule.settle(1000)
        tap(rule, "钱包")
        // 6_000 + 4_000 cents are shown as ¥100.00.
        rule.waitFor("¥100.00")
    }

    /**
     * Replaces rather than appends the field text, so a second call, such as ¥10 after ¥80, leaves
     * only the new values.
     */
    private fun quote(yuan: String, account: String) {
        rule.compose.onNodeWithText("提现金额（元）").performTextReplacement(yuan)
        rule.compose.onNodeWithText("微信收款账户").performTextReplacement(account)
        rule.settle()
        tap(rule, "预估费用")
    }

    @Test
    fun `the balance hides, and a quoted withdrawal is applied for once with its idempotency key`() {
        openWallet()
        rule.waitFor("订单 #31 收入")
        rule.waitFor("暂无提现记录")
        rule.compose.onNodeWithContentDescription("隐藏余额").performClick()
        rule.settle()
        rule.waitFor("****")
        assertEquals(0, rule.nodes("¥100.00").fetchSemanticsNodes().size)
        rule.compose.onNodeWithContentDescription("显示余额").performClick()
        rule.settle()
        rule.waitFor("¥100.00")

        quote("80", "wx_lin_2024")
        // ¥60 already paid the fee; 1% of the other ¥20 is ¥0.20.
        rule.waitFor("已结算免重复收费金额")
        rule.waitFor("¥0.20")
        // ¥80 minus the ¥0.20 fee.
        rule.waitFor("¥79.80")
        tap(rule, "确认申请")
        rule.waitFor("提现申请已提交，等待审核打款")
        // Available after submitting: ¥100 − ¥80 = ¥20.00.
        rule.waitFor("¥20.00")
        // The new record lies below the list's first screen, under the large balance.
        rule.waitUntil("\"审核中\" in the list") {
            // Scrolls 300 px per try until the text shows or waitUntil gives up.
            rule.compose.onNode(hasScrollToIndexAction()).performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 300f) }
            rule.settle(500)
            rule.nodes("审核中").fetchSemanticsNodes().isNotEmpty()
        }
        val made = wallet.withdrawals.single()
        assertTrue(made.idempotencyKey.isNotBlank())
        assertEquals(8_000, made.quote.amountCents)
        assertEquals(2_000, wallet.availableCents)
    }

    @Test
    fun `refusals - too many requests, an expired quote, a changed rate re-quoted, a lost answer retried with the same key, paused`() {
        openWallet()
        val wallets = rule.backend.wallets
        // A limit of zero refuses the very first quote request.
        wallets.requestsPerMinute = 0
        quote("80", "wx_lin_2024")
        rule.waitFor("请求过于频繁，请稍后重试")
        wallets.requestsPerMinute = 20

        // A negative time-to-live makes the fresh quote already expired when it is confirmed.
        wallets.quoteTtlMs = -1
        tap(rule, "预估费用")
        tap(rule, "确认申请")
        rule.waitFor("报价已过期，请重新预估")
        wallets.quoteTtlMs = 60_000

        tap(rule, "预估费用")
        rule.waitFor("¥0.20")
        // Raises the rate to 200 bps after the quote. 2% of the ¥20 that owes the fee is ¥0.40,
        // which the screen shows as a new quote, and nothing is withdrawn.
        wallets.rateBps = 200
        tap(rule, "确认申请")
        rule.waitFor("费率或余额已变化，请重新确认")
        rule.waitFor("¥0.40")
        assertEquals(0, wallet.withdrawals.size)

        wallets.loseWithdrawalAnswers = true
        tap(rule, "确认申请")
        // This message gets up to 30 s to appear.
        rule.waitFor("提交结果未知，请重试（不会重复扣款）", timeoutMs = 30_000)
        wallets.loseWithdrawalAnswers = false
        tap(rule, "重试提交")
        rule.waitFor("提现申请已提交，等待审核打款")
        // The retry with the same key leaves exactly one withdrawal and one deduction, so 2_000
        // cents remain.
        assertEquals(1, wallet.withdrawals.size)
        assertEquals(2_000, wallet.availableCents)

        quote("10", "wx_lin_2024")
        rule.waitFor("确认申请")
        // Pausing after the ¥10 quote makes the confirm fail, so the count stays at one.
        wallets.paused = true
        tap(rule, "确认申请")
        rule.waitFor("当前暂停受理新提现申请")
        assertEquals(1, wallet.withdrawals.size)
    }
}
