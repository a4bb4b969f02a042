/*
 * Tests orders from both sides. Orders are placed and moved on the backend directly, the list and
 * detail are reached through the home drawer, and each action is checked against the order's
 * status, logs and stored fields. The drawer helper is an AppRule extension shared with
 * OrderEvidenceHttpsTest, which runs over https so a delivery photo is really fetched. Real-name
 * status and the commitment are set on the account objects partway through a test, to let a
 * blocked step through.
 */
package com.rennolix.app.order

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.rennolix.app.AppRule
import com.rennolix.stub.Accounts
import com.rennolix.stub.Orders
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opens the home screen's drawer. */
private fun AppRule.menu() {
    // Waits until the drawer button exists before clicking it, so the click does not fail on a
    // home screen that has not drawn it yet.
    waitUntil("the menu") { compose.onAllNodesWithContentDescription("菜单").fetchSemanticsNodes().isNotEmpty() }
    compose.onNodeWithContentDescription("菜单").performClick()
    settle(1000)
}

/** Orders: the list by bucket, and the detail with each action as buyer and as provider. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    @get:Rule
    val rule = AppRule()

    private val orders get() = rule.backend.orders

    private fun account(phone: String): Accounts.Account =
        rule.backend.accounts.create(phone).apply { realnameStatus = "VERIFIED"; noCrimeCommitted = true }

    /** An order by [buyer] on a new listing of [provider], moved on to [status]. */
    private fun order(buyer: Long, provider: Long, title: String, status: String? = null, priceCents: Long = 0): Orders.Order {
        // Listings here are always in category 11 and the price defaults to 0. The order is only
        // moved when a status is given, with SYSTEM as the actor; otherwise it keeps the status
        // that place() gave it.
        val order = orders.place(buyer, rule.backend.market.add(provider, 11, title, priceCents))
        status?.let { orders.move(order, it, "SYSTEM") }
        return order
    }

    private fun gone(text: String) = rule.waitUntil("\"$text\" gone") { rule.nodes(text).fetchSemanticsNodes().isEmpty() }

    private fun type(label: String, text: String) {
        // performTextReplacement overwrites whatever text is already in the field.
        rule.compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
        rule.settle()
    }

    /** Home → drawer → 我的订单 → [bucket] → the order's button. */
    private fun openOrder(title: String, bucket: String = "待我处理", button: String = "查看") {
        rule.launch()
        rule.menu()
        rule.click("我的订单")
        rule.click(bucket)
        rule.waitFor(title)
        rule.click(button)
        rule.waitFor("订单详情")
    }

    /**
     * Looks up an uploaded file by its key; an unknown key fails the test.
     */
    private fun photo(key: String) = rule.backend.uploads.files.getValue(key).bytes

    @Test
    fun `the order list sorts orders into buckets and opens one`() {
        val me = rule.signIn()
        val other = account("13900000002")
        order(me.id, other.id, "待验收的搬家", "PENDING_ACCEPTANCE")
        order(me.id, other.id, "服务中的保洁", "IN_SERVICE")
        order(other.id, me.id, "接下的已完成单", "COMPLETED")
        rule.launch()
        rule.menu()
        rule.click("我的订单")
        rule.waitFor("待验收的搬家")
        // The default bucket must not list the order that is in service.
        assertEquals(0, rule.nodes("服务中的保洁").fetchSemanticsNodes().size)
        rule.click("进行中")
        rule.waitFor("服务中的保洁")
        gone("待验收的搬家")
        rule.click("已结束")
        // The completed order was bought by the other account, so it shows with this user as the
        // provider.
        rule.waitFor("你接的 · 已完成", substring = true)
        rule.click("查看")
        rule.waitFor("你是服务方", substring = true)
        rule.waitFor("接下的已完成单")
    }

    @Test
    fun `the provider confirms the terms, accepts, starts and delivers with a note and a photo`() {
        val me = rule.signIn().apply { realnameStatus = "VERIFIED"; noCrimeCommitted = true }
        val order = order(account("13900000002").id, me.id, "同城搬家两小时")
        openOrder("同城搬家两小时")
        rule.click("物品完好送达指定地点")
        rule.click("按约定时间上门")
        rule.click("确认条款并接单")
        rule.click("开始服务")
        rule.click("提交交付")
        type("交付说明", "已送达新家")
        rule.click("添加照片（0/6）")
        val image = rule.png()
        rule.pickPhoto(image)
        rule.waitFor("添加照片（1/6）")
        rule.click("提交")
        rule.waitUntil("the delivery submitted") { order.status == "PENDING_ACCEPTANCE" }
        // Each UI step adds one log entry after the PENDING_ACCEPT entry that placing the order
        // records.
        assertEquals(listOf("PENDING_ACCEPT", "ACCEPTED", "IN_SERVICE", "PENDING_ACCEPTANCE"), order.logs.map { it.toStatus })
        assertEquals("已送达新家", order.deliveryNote)
        assertArrayEquals(image, photo(order.deliveryPhotos.single()))
        // Over plain http the evidence link is not https, so the viewer stays shut.
        rule.click("查看交付照片 1")
        rule.waitFor("暂时无法查看照片，请重试")
    }

    @Test
    fun `the buyer passes the delivery and reviews it, and cancels an unpaid order that offers no paying`() {
        val me = rule.signIn()
        val other = account("13900000002")
        val done = order(me.id, other.id, "同城搬家两小时", "PENDING_ACCEPTANCE")
        // Priced at 9900 cents and left unpaid, this order's detail must still not offer paying.
        val unpaid = order(me.id, other.id, "付费保洁", priceCents = 9900)
        openOrder("同城搬家两小时", button = "去验收")
        rule.click("验收通过")
        rule.click("评价")
        // Clicking the fourth star gives the rating of 4 that is checked below.
        rule.compose.onAllNodesWithText("☆")[3].performClick()
        rule.settle()
        rule.click("准时")
        rule.click("提交")
        rule.waitFor("已评价")
        assertEquals("REVIEWED", done.status)
        assertEquals(listOf(4, listOf("准时")), done.review!!.let { listOf(it.rating, it.tags) })
        rule.back()
        rule.waitFor("付费保洁")
        rule.click("去支付")
        rule.waitFor("待支付")
        assertEquals(0, rule.nodes("去支付").fetchSemanticsNodes().size)
        rule.click("取消订单")
        rule.click("确定")
        rule.waitFor("已取消")
        assertEquals("CANCELLED", unpaid.status)
    }

    @Test
    fun `the buyer rejects with a reason, disputes with a photo and adds another`() {
        val me = rule.signIn()
        val order = order(me.id, account("13900000002").id, "同城搬家两小时", "PENDING_ACCEPTANCE")
        openOrder("同城搬家两小时", button = "去验收")
        rule.click("驳回验收")
        rule.click("驳回")
        rule.waitFor("请填写驳回原因")
        rule.click("驳回验收")
        type("驳回原因", "家具有划痕")
        rule.click("驳回")
        rule.waitFor("验收驳回")
        rule.click("发起争议")
        rule.click("服务质量不符")
        type("争议说明", "衣柜门被刮花")
        rule.click("添加照片（0/6）")
        rule.pickPhoto(rule.png())
        rule.click("提交")
        rule.waitFor("处理状态：OPEN")
        rule.click("补充争议照片")
        rule.click("添加照片（0/6）")
        // Setting the last byte to 1 makes this photo's bytes differ from the first one, and two
        // photo keys are expected afterwards.
        rule.pickPhoto(rule.png().copyOf().also { it[it.size - 1] = 1 })
        rule.click("提交")
        rule.waitFor("查看争议照片 2")
        assertEquals(listOf("家具有划痕", "DISPUTED"), listOf(order.rejectReason, order.status))
        val dispute = order.dispute!!
        assertEquals(listOf("QUALITY", "衣柜门被刮花"), listOf(dispute.type, dispute.reason))
        assertEquals(2, dispute.photoKeys.size)
    }

    @Test
    fun `accepting asks for real name and the commitment first, and a refusal shows the server's message`() {
        val me = rule.signIn()
        val buyer = account("13900000002")
        val order = order(buyer.id, me.id, "同城搬家两小时")
        openOrder("同城搬家两小时")
        rule.click("物品完好送达指定地点")
        rule.click("按约定时间上门")
        rule.click("确认条款并接单")
        gone("订单详情") // the real-name page
        // Verifying on the backend and going back lets the retry reach the commitment step.
        me.realnameStatus = "VERIFIED"
        rule.back()
        rule.click("确认条款并接单")
        rule.click("我已阅读并承诺以上内容属实")
        rule.click("确认承诺")
        rule.waitFor("已接单")
        assertEquals(listOf(true, "ACCEPTED"), listOf(me.noCrimeCommitted, order.status))
        // Meanwhile the order is disputed elsewhere: starting it is refused.
        orders.move(order, "DISPUTED", "BUYER")
        rule.click("开始服务")
        // The refusal text comes from the server, because the screen still shows the order as
        // accepted.
        rule.waitFor("当前订单状态不支持该操作")
    }

    @Test
    fun `the order detail messages and calls the other side`() {
        val me = rule.signIn()
        order(me.id, account("13900000002").id, "同城搬家两小时", "IN_SERVICE")
        openOrder("同城搬家两小时", bucket = "进行中")
        rule.click("私信")
        // Each contact button must leave the detail page, and going back must return to it.
        gone("订单详情")
        rule.back()
        rule.click("语音")
        gone("订单详情")
        rule.waitFor("同城搬家两小时")
    }
}

/** Over https, with the stand-in's certificate trusted, an evidence photo opens in the viewer. */
@RunWith(RobolectricTestRunner::class)
class OrderEvidenceHttpsTest {
    @get:Rule
    val rule = AppRule(https = true)

    @Test
    fun `a delivery photo opens over https`() {
        val me = rule.signIn()
        val backend = rule.backend
        val provider = backend.accounts.create("13900000002")
        val order = backend.orders.place(me.id, backend.market.add(provider.id, 11, "同城搬家两小时"))
        // The bytes' content is not checked; only the fetch count is.
        val key = backend.uploads.store("evidence", ByteArray(8), "image/png")
        // The key is added both to the order's photos and as its only delivery photo.
        order.photos += key
        order.deliveryPhotos = listOf(key)
        // Moving the order to PENDING_ACCEPTANCE puts it behind the buyer's acceptance button in
        // the list.
        backend.orders.move(order, "PENDING_ACCEPTANCE", "PROVIDER")
        rule.launch()
        rule.menu()
        rule.click("我的订单")
        rule.click("去验收")
        rule.click("查看交付照片 1")
        // The fetch counter shows the app really downloaded the photo before the viewer is
        // checked.
        rule.waitUntil("the photo fetched") { backend.uploads.files.getValue(key).fetches.get() > 0 }
        rule.compose.onNodeWithContentDescription("证据照片").assertExists()
    }
}
