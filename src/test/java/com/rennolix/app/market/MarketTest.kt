/*
 * Covers the service market against the backend's market, orders, chat and uploads stores.
 * Listings are seeded directly with market.add, the UI is driven through AppRule, and assertions
 * read the stored objects back. The helpers wait for exactly one matching node before acting. tap
 * and type then settle the UI so the next step sees the result. Publishing tests fill the form by
 * field label and check the saved listing's fields, items and cover bytes.
 */
package com.rennolix.app.market

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rennolix.app.AppRule
import com.rennolix.stub.Accounts
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The service market: browsing and search, demand, listing detail, publishing a listing. */
@RunWith(RobolectricTestRunner::class)
class MarketTest {
    @get:Rule
    val rule = AppRule()

    private val market get() = rule.backend.market

    /**
     * Builds a provider account that is already real-name verified and has given the commitment,
     * so its listings are not held up by those checks. The number has a default, so most tests
     * need only one call.
     */
    private fun provider(phone: String = "13900000002"): Accounts.Account =
        rule.backend.accounts.create(phone).apply { realnameStatus = "VERIFIED"; noCrimeCommitted = true }

    private fun gone(text: String, substring: Boolean = false) =
        rule.waitUntil("\"$text\" gone") { rule.nodes(text, substring).fetchSemanticsNodes().isEmpty() }

    private fun node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // One node: a leaving screen may still show the same one for a while.
        rule.waitUntil(matcher.description) { rule.compose.onAllNodes(matcher).fetchSemanticsNodes().size == 1 }
        // Scrolling into view is best effort: runCatching ignores the failure when the node is not
        // inside anything scrollable.
        return rule.compose.onNode(matcher).also { node -> runCatching { node.performScrollTo() } }
    }

    private fun tap(matcher: SemanticsMatcher) {
        // The click goes through the semantics action, and settle(1000) then gives the UI time to
        // react.
        node(matcher).performSemanticsAction(SemanticsActions.OnClick)
        rule.settle(1000)
    }

    private fun type(label: String, text: String) {
        // A field is found as the one editable node whose text includes the label.
        node(hasSetTextAction() and hasText(label)).performTextInput(text)
        rule.settle()
    }

    private fun openListing(title: String) {
        rule.launch()
        rule.click("集市")
        rule.click(title)
    }

    private fun openPublish() {
        rule.launch()
        rule.click("集市")
        rule.click("发布")
    }

    /** A category card of the publish form (the market's chips carry the same names). */
    private fun category(name: String) = tap(hasText(name) and hasText("验收条款", substring = true))

    /**
     * Requiring a click action keeps this from matching non-clickable text with the same words.
     */
    private fun submit() = tap(hasText("发布转让") and hasClickAction())

    /**
     * Turns a cover URL back into its upload path and returns the stored bytes. A null URL, an
     * unknown path or a missing file each fail the test.
     */
    private fun coverBytes(url: String?) = rule.backend.uploads.files.getValue(rule.backend.uploads.pathOf(url)!!).bytes

    @Test
    fun `the market lists listings by category and keyword and opens one`() {
        val p = provider()
        // Seeded with a price of 20000 cents and a description, so the detail page has text to
        // check.
        market.add(p.id, 11, "同城搬家两小时", 20000, description = "小面包车，含搬运")
        market.add(p.id, 12, "家庭保洁三小时", 15000)
        rule.signIn()
        rule.launch()
        rule.click("集市")
        rule.waitFor("同城搬家两小时")
        rule.waitFor("家庭保洁三小时")
        rule.click("保洁家政")
        // The list gives way to a spinner while it loads: the category's own page must have come
        // before 全部 asks again, or the two answers may land in either order.
        rule.waitUntil("the category's page") { rule.nodes("家庭保洁三小时").fetchSemanticsNodes().isNotEmpty() && rule.nodes("同城搬家两小时").fetchSemanticsNodes().isEmpty() }
        rule.click("全部")
        rule.waitFor("同城搬家两小时")
        // The search field is expected to be the only settable-text node on the market screen,
        // because node() insists on exactly one.
        node(hasSetTextAction()).performTextInput("搬家")
        tap(hasContentDescription("搜索"))
        // The keyword search has taken effect once the cleaning listing leaves the list.
        gone("家庭保洁三小时")
        rule.click("同城搬家两小时")
        rule.waitFor("小面包车，含搬运")
        // This acceptance term is also what the publish test expects a category 11 listing to
        // carry.
        rule.waitFor("物品完好送达指定地点")
        rule.waitFor("可预约")
    }

    @Test
    fun `a demand searches the market with its request`() {
        val p = provider()
        market.add(p.id, 11, "同城搬家两小时")
        market.add(p.id, 12, "家庭保洁三小时")
        rule.signIn()
        rule.launch()
        rule.click("发需求")
        type("明确服务需求", "搬家")
        rule.click("查找可下单服务")
        rule.waitFor("同城搬家两小时")
        assertEquals(0, rule.nodes("家庭保洁三小时").fetchSemanticsNodes().size)
        // The search field must open already filled with the demand's text.
        node(hasSetTextAction() and hasText("搬家"))
    }

    @Test
    fun `ordering from a listing opens the new order`() {
        val listing = market.add(provider().id, 11, "同城搬家两小时")
        val me = rule.signIn()
        openListing("同城搬家两小时")
        rule.click("下单同时投保服务保障")
        rule.click("立即下单")
        rule.waitFor("你是下单方", substring = true)
        rule.waitFor("待接单")
        val order = rule.backend.orders.orders.values.single()
        assertEquals(me.id, order.buyerUserId)
        assertEquals(listing.id, order.listing.id)
        assertEquals(true, order.insure)
    }

    @Test
    fun `asking the provider opens a DM session, and an order on a listing gone off sale is refused`() {
        val listing = market.add(provider().id, 11, "同城搬家两小时")
        val me = rule.signIn()
        openListing("同城搬家两小时")
        rule.waitFor("立即下单")
        // The listing goes off sale only after the detail page has loaded. The app therefore still
        // offers the button, and the refusal has to come from the server.
        listing.status = "OFF_SHELF"
        rule.click("立即下单")
        rule.waitFor("挂牌不在售，无法下单")
        assertTrue(rule.backend.orders.orders.isEmpty())
        listing.status = "ON_SALE"
        rule.click("咨询")
        gone("立即下单")
        val session = rule.backend.chat.sessions.values.single { it.type == "INQUIRY" }
        // The members are expected in this order: the asker first, then the provider.
        assertEquals(listing.id to listOf(me.id, listing.providerUserId), session.listingId to session.members)
    }

    @Test
    fun `the owner of a listing replaces and clears its cover`() {
        val me = rule.signIn()
        val listing = market.add(me.id, 11, "同城搬家两小时")
        openListing("同城搬家两小时")
        rule.waitFor("这是你发布的服务")
        assertEquals(0, rule.nodes("立即下单").fetchSemanticsNodes().size)
        rule.click("选择封面")
        // Bytes that are not an image must be refused with a message, and no cover is set.
        rule.pickPhoto("not an image".toByteArray())
        rule.waitFor("封面须为 PNG 或 JPEG 图片")
        val image = rule.png()
        rule.click("选择封面")
        rule.pickPhoto(image)
        rule.waitFor("更换封面")
        // The stored cover must be exactly the picked bytes.
        assertArrayEquals(image, coverBytes(listing.coverUrl))
        rule.click("移除封面")
        rule.waitFor("选择封面")
        // Removing the cover clears its URL on the server, not only on screen.
        assertNull(listing.coverUrl)
    }

    @Test
    fun `publishing a listing with a city and a picked cover puts it on sale`() {
        val me = rule.signIn().apply { realnameStatus = "VERIFIED"; noCrimeCommitted = true }
        openPublish()
        category("搬家搬运")
        type("标题", "周末同城搬家")
        type("描述", "两人上门")
        rule.click("选择城市")
        rule.click("南京市")
        type("价格（元/次）", "88")
        rule.click("选择封面")
        val image = rule.png()
        rule.pickPhoto(image)
        rule.waitFor("更换封面")
        submit()
        rule.waitFor("服务市场")
        val listing = market.listings.values.single()
        // The price is typed in yuan per visit and stored in cents, so 88 becomes 8800; the picked
        // category card is stored as category 11.
        assertEquals(listOf(me.id, 11L, 8800L), listOf(listing.providerUserId, listing.categoryId, listing.priceCents))
        // Picking 南京市 from the city list stores cityCode 320100.
        assertEquals(listOf("周末同城搬家", "两人上门", "320100", "ON_SALE"), listOf(listing.title, listing.description, listing.cityCode, listing.status))
        // The category's acceptance terms come with the listing without being typed in the form.
        assertEquals(listOf("物品完好送达指定地点", "按约定时间上门"), listing.items.map { it.content })
        assertArrayEquals(image, coverBytes(listing.coverUrl))
    }

    @Test
    fun `publishing checks the form, then the server asks for real name, the commitment and clean content, and the kept draft is edited and published`() {
        val me = rule.signIn()
        openPublish()
        category("其他任务")
        // Each submit stops at the first problem: first the missing title, then the price, then
        // the lack of any acceptance term.
        submit()
        rule.waitFor("请填写服务标题")
        type("标题", "代考四六级")
        submit()
        rule.waitFor("请输入正确的单价（元）")
        type("价格（元/次）", "50")
        submit()
        rule.waitFor("请至少填写一条验收条款")
        rule.compose.onNode(hasSetTextAction() and hasText("条款内容")).performTextReplacement("按时完成")
        rule.settle()
        submit()
        gone("服务类目 · 其他任务") // the real-name page
        // Marking the account verified on the backend and going back lets the next submit reach
        // the commitment step.
        me.realnameStatus = "VERIFIED"
        rule.back()
        submit()
        rule.click("我已阅读并承诺以上内容属实")
        rule.click("确认承诺")
        // The server refuses the title's content only after the commitment, so the commitment is
        // already recorded while no listing is saved.
        rule.waitFor("标题：含有违规内容“代考”（考试作弊）")
        assertTrue(me.noCrimeCommitted)
        assertTrue(market.listings.isEmpty())
        // The draft is kept for editing, and the edited one goes through.
        rule.click("保存草稿")
        gone("标题：含有违规内容“代考”（考试作弊）")
        // The title field is now found by the text it holds.
        node(hasSetTextAction() and hasText("代考四六级")).performTextReplacement("四六级辅导")
        rule.settle()
        submit()
        rule.waitFor("服务市场")
        assertEquals(listOf("四六级辅导", "按时完成"), market.listings.values.single().let { listOf(it.title, it.items.single().content) })
    }
}
