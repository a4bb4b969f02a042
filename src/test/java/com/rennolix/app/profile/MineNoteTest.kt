/*
 * Covers the profile's secondary pages against the test backend: the support card and its link to
 * feedback, paged disputes, the skills checklist, listing favourites and the address book. Each
 * test signs in through start() and seeds backend state directly. It then reaches its page from
 * the profile (openProfile and tap) or from a drawer shortcut (openDrawerShortcut). Results are
 * checked by reading the backend's stored objects back or by reading the current route.
 */
package com.rennolix.app.profile

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.rennolix.app.AppRule
import com.rennolix.app.profile.ProfileTest.Companion.tap
import com.rennolix.app.profile.ProfileTest.Companion.openProfile
import com.rennolix.app.profile.ProfileTest.Companion.route
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The mine notes: support, disputes, skills, favourites and addresses. */
@RunWith(RobolectricTestRunner::class)
class MineNoteTest {
    @get:Rule
    val rule = AppRule()

    /**
     * Sets the nickname the drawer shows, so openProfile can find the account row by it, and
     * returns the account id for seeding backend data.
     */
    private fun start(): Long {
        val account = rule.signIn()
        account.nickname = "林小满"
        return account.id
    }

    /**
     * Launches the app itself, so a caller must not have a live launch already. The settle after
     * the menu click gives the drawer time to open before the label is tapped.
     */
    private fun openDrawerShortcut(label: String) {
        rule.launch()
        rule.waitFor("附近活动")
        rule.compose.onNodeWithContentDescription("菜单").performClick()
        rule.settle(1000)
        tap(rule, label)
    }

    @Test
    fun `support shows the group card and leads to feedback`() {
        start()
        rule.launch()
        openProfile(rule, "林小满")
        tap(rule, "客服中心")
        rule.waitFor("Rennolix 用户交流群")
        rule.waitFor("rennolix_helper")
        tap(rule, "提交意见反馈")
        assertEquals("feedback", route(rule))
    }

    @Test
    fun `disputes page through the list and open their order`() {
        val me = start()
        // Twelve disputes include this user and have order ids 8000 to 8011. The one below is
        // between two other accounts and must never be listed.
        repeat(12) { rule.backend.profiles.openDispute(8_000L + it, setOf(me, 99L), "QUALITY", "服务未按约定完成 #$it") }
        rule.backend.profiles.openDispute(9_999L, setOf(98L, 99L), "QUALITY", "别人的争议")
        rule.launch()
        openProfile(rule, "林小满")
        tap(rule, "争议与帮助")
        rule.waitFor("服务未按约定完成 #11")
        // #11 is on the first page while #1 is absent from it, so the twelve do not fit on one
        // page, and #0 only appears after 下一页.
        assertEquals(0, rule.nodes("服务未按约定完成 #1").fetchSemanticsNodes().size)
        tap(rule, "下一页")
        rule.waitFor("服务未按约定完成 #0")
        assertEquals(0, rule.nodes("别人的争议").fetchSemanticsNodes().size)
        tap(rule, "服务未按约定完成 #0")
        // Opening a dispute leads to its order's route with the id filled in; #0 was opened for
        // order 8000.
        assertEquals("order/8000", route(rule))
    }

    @Test
    fun `skills are chosen with checkboxes and saved`() {
        val me = start()
        // Skill 1 is preset as chosen, so one checkbox starts ticked.
        rule.backend.profiles.skills[me] = setOf(1L)
        openDrawerShortcut("服务能力")
        rule.waitFor("选择你能提供的服务")
        rule.settle(1000)
        val boxes = rule.compose.onAllNodes(isToggleable())
        // Each tap recomposes before the next, as a user's taps would.
        listOf(0, 1, 3).forEach { boxes[it].performClick(); rule.settle() }
        tap(rule, "保存")
        // Suppose box i stands for skill i + 1. Then tapping box 0 clears the preset 1, and
        // tapping boxes 1 and 3 adds 2 and 4, which gives the {2, 4} waited for.
        rule.waitUntil("the skills saved") { rule.backend.profiles.skills[me] == setOf(2L, 4L) }
    }

    @Test
    fun `a listing favourited on its page is listed, one off sale is unfavourited and the other opened`() {
        val me = start()
        val provider = rule.backend.accounts.create("13900000002").id
        val moving = rule.backend.market.add(provider, 11, "同城搬家两小时", 20_000)
        val cleaning = rule.backend.market.add(provider, 12, "家庭保洁三小时", 15_000)
        // moving is favourited beforehand, so the listing page's favourite button adds cleaning
        // after it.
        rule.backend.profiles.favorites[me] = mutableListOf(moving.id)
        rule.launch()
        rule.click("集市")
        rule.click("家庭保洁三小时")
        tap(rule, "收藏服务")
        rule.waitFor("已收藏")
        // The stored list keeps the older favourite first and appends the new one.
        assertEquals(listOf(moving.id, cleaning.id), rule.backend.profiles.favorites[me])
        // Only the backend object changes; the favourites page must show it as unavailable when it
        // next loads.
        cleaning.status = "OFF_SHELF"
        // Closing the activity lets openDrawerShortcut launch afresh, so the favourites load sees
        // the off-sale status set just above.
        rule.scenario!!.close()

        openDrawerShortcut("活动收藏")
        tap(rule, "服务收藏")
        rule.waitFor("已下架或暂不可下单")
        // Newest first: the first card is the one just favourited.
        rule.compose.onAllNodesWithText("取消收藏")[0].performClick()
        rule.waitFor("已取消收藏")
        // Only cleaning is removed, and its card leaves the list.
        assertEquals(listOf(moving.id), rule.backend.profiles.favorites[me])
        assertEquals(0, rule.nodes("家庭保洁三小时").fetchSemanticsNodes().size)
        // With one card left, 查看服务 is unique and leads to moving's listing.
        tap(rule, "查看服务")
        assertEquals("listing/${moving.id}", route(rule))
    }

    @Test
    fun `addresses are added, refused when invalid, edited, made default and deleted`() {
        val me = start()
        rule.launch()
        openProfile(rule, "林小满")
        tap(rule, "常用地址")
        rule.waitFor("还没有常用地址")
        // Types into the open editor's three labelled fields. The settle lets the typed text reach
        // state before saving.
        fun fill(recipient: String, phone: String, address: String) {
            rule.compose.onNodeWithText("联系人").performTextInput(recipient)
            rule.compose.onNodeWithText("手机号").performTextInput(phone)
            rule.compose.onNodeWithText("详细地址").performTextInput(address)
            rule.settle()
        }
        tap(rule, "新增地址")
        // A seven-digit phone number is refused with the server's parameter error. The editor
        // stays open with the typed text kept.
        fill("王阿姨", "1380000", "南京市鼓楼区中山路 1 号")
        tap(rule, "保存地址")
        rule.waitFor("请求参数有误，请检查后重试")
        // Only the phone field holds 1380000, so that field alone is replaced, with an
        // eleven-digit number.
        rule.compose.onNode(hasSetTextAction() and hasText("1380000")).performTextReplacement("13800001111")
        rule.settle()
        tap(rule, "保存地址")
        rule.waitFor("南京市鼓楼区中山路 1 号")
        rule.waitUntil("the editor (titled 新增地址 too) closed") { rule.nodes("新增地址").fetchSemanticsNodes().size == 1 }
        tap(rule, "新增地址")
        fill("李师傅", "13900002222", "南京市玄武区长江路 2 号")
        tap(rule, "保存地址")
        // (The texts typed stand in the editor's fields too, so the stand-in and the cards are waited for.)
        val mine = { rule.backend.profiles.addresses.values.filter { it.owner == me }.sortedBy { it.id } }
        rule.waitUntil("the second address stored") { mine().size == 2 }
        // The first address stored becomes the default and the second does not.
        assertEquals(listOf(true, false), mine().map { it.isDefault })

        // The second card's edit: a new street and the default flag (once the editor has closed).
        rule.waitUntil("the editor closed, both cards listed") {
            rule.nodes("保存地址").fetchSemanticsNodes().isEmpty() && rule.nodes("编辑").fetchSemanticsNodes().size == 2
        }
        rule.settle(1000)
        // Index 1 is the second card in list order, the one added second, while the first still
        // holds the default.
        rule.compose.onAllNodesWithText("编辑")[1].performClick()
        rule.settle(1000)
        rule.compose.onNode(hasSetTextAction() and hasText("南京市玄武区长江路 2 号")).performTextReplacement("南京市玄武区长江路 20 号")
        // The editor has a single toggle, the default flag.
        rule.compose.onNode(isToggleable()).performClick()
        rule.settle()
        tap(rule, "保存地址")
        // Making the second address the default clears the flag on the first.
        rule.waitUntil("the edit stored") { mine().map { it.isDefault } == listOf(false, true) }
        assertEquals("南京市玄武区长江路 20 号", mine()[1].address)

        // The default is listed first; deleting it passes the flag on.
        rule.waitUntil("the editor closed and the default listed first") {
            val top = { name: String -> rule.nodes(name).fetchSemanticsNodes().singleOrNull()?.positionInRoot?.y }
            val first = top("李师傅")
            val second = top("王阿姨")
            first != null && second != null && first < second
        }
        // Index 0 is now 李师傅's card, the default listed first as waited for above.
        rule.compose.onAllNodesWithText("编辑")[0].performClick()
        rule.settle(1000)
        tap(rule, "删除")
        rule.waitFor("删除这个地址？")
        // The confirm dialog has its own 删除. Matching only nodes under a dialog and taking the
        // last keeps the click off the 删除 that opened it.
        rule.compose.onAllNodes(hasText("删除") and hasAnyAncestor(isDialog())).onLast().performClick()
        rule.waitUntil("the address deleted") { mine().size == 1 }
        assertEquals("王阿姨", mine().single().recipient)
        // Deleting the default hands the flag to the remaining address.
        assertEquals(true, mine().single().isDefault)
    }
}
