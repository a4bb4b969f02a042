/*
 * Tests the notification list against the backend's notification store. open() seeds notices,
 * launches the app and enters the list through the bell; the tests then page, refresh, open items
 * and mark all read. Opening an item is checked in two ways: by the navigation route it leads to,
 * using the tap and route helpers from ProfileTest, and by readAt being set on the server.
 */
package com.rennolix.app.notifications

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.rennolix.app.AppRule
import com.rennolix.app.profile.ProfileTest.Companion.tap
import com.rennolix.app.profile.ProfileTest.Companion.route
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Notifications: paging, pull-to-refresh, opening an item (read, then its target) and mark all read. */
@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    @get:Rule
    val rule = AppRule()

    /**
     * Holds the id of the signed-in user, set by open() for the later server-side checks.
     */
    private var me = 0L

    /** 22 notices for the user (and one for someone else), then home → the bell. */
    private fun open(vararg extra: Triple<String, String, String>) {
        me = rule.signIn().id
        // This notice for user 42 must never appear in this user's list, nor be marked read by
        // mark-all.
        rule.backend.notifications.notify(42L, "SYSTEM", "别人的消息")
        repeat(20) { rule.backend.notifications.notify(me, "SYSTEM", "系统通知 ${it + 1}", "第 ${it + 1} 条") }
        rule.backend.notifications.notify(me, "ORDER", "订单已完成", "订单 #42 已完成验收", "ORDER", "42")
        // Each extra link is split at its first '=' into link type and link id:
        // ACTIVITY_CHAT=act_9:88 gives type ACTIVITY_CHAT and id act_9:88.
        extra.forEach { (type, title, link) -> rule.backend.notifications.notify(me, type, title, "", link.substringBefore('='), link.substringAfter('=')) }
        rule.launch()
        rule.waitFor("附近活动")
        rule.compose.onNodeWithContentDescription("通知").performClick()
        rule.settle(1500)
        rule.waitFor("消息")
    }

    private fun back() {
        rule.back()
        rule.waitFor("消息")
    }

    @Test
    fun `the list pages and refreshes, an opened order is read on the server, and all can be marked read`() {
        open()
        rule.waitFor("订单已完成")
        // The first notice seeded, 系统通知 1, must not be on the first page.
        assertEquals(0, rule.nodes("系统通知 1").fetchSemanticsNodes().size)
        // The end of the first page brings the second (the list's own scroll-to-index, let land frame by frame).
        val list = rule.compose.onNode(hasScrollToIndexAction())
        // runCatching keeps a failed scroll from ending the test, and settle(500) lets the list
        // move.
        fun scrollTo(index: Int) = runCatching { list.performSemanticsAction(SemanticsActions.ScrollToIndex) { it(index) } }.also { rule.settle(500) }
        scrollTo(20)
        // Scrolling to index 21 is repeated inside the wait because the second page is only
        // appended after it loads.
        rule.waitUntil("the second page") { scrollTo(21); rule.nodes("系统通知 1").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(0, rule.nodes("别人的消息").fetchSemanticsNodes().size)

        scrollTo(0)
        // This notice is added after the list has loaded, so it can only show up through the
        // pull-to-refresh.
        rule.backend.notifications.notify(me, "SYSTEM", "新的系统通知")
        rule.compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeDown() }
        rule.settle()
        rule.waitFor("新的系统通知")

        tap(rule, "订单已完成")
        assertEquals("order/42", route(rule))
        rule.waitUntil("the order read on the server") { rule.backend.notifications.of(me).single { it.title == "订单已完成" }.readAt != null }
        back()
        tap(rule, "全部已读")
        rule.waitUntil("all read on the server") { rule.backend.notifications.of(me).all { it.readAt != null } }
        rule.waitUntil("the button gone") { rule.nodes("全部已读").fetchSemanticsNodes().isEmpty() }
        // Mark all read must only touch this user's notices.
        assertNull(rule.backend.notifications.all.single { it.userId == 42L }.readAt)
    }

    @Test
    fun `items open their activity, industry item and activity chat message`() {
        open(
            Triple("ACTIVITY", "活动即将开始", "ACTIVITY=act_9"),
            Triple("INDUSTRY", "新的行业机会", "INDUSTRY=ind_7"),
            Triple("ACTIVITY_CHAT_MENTION", "有人在群聊中提到你", "ACTIVITY_CHAT=act_9:88"),
        )
        tap(rule, "活动即将开始")
        assertEquals("activity_detail/act_9", route(rule))
        back()
        tap(rule, "新的行业机会")
        assertEquals("industry/items/ind_7", route(rule))
        back()
        tap(rule, "有人在群聊中提到你")
        // The link id act_9:88 becomes the activity id and messageId 88, with an empty title.
        assertEquals("activity_chat/act_9?title=&messageId=88", route(rule))
        // The order notice is left out because this test never opens it.
        rule.waitUntil("the opened ones read on the server") { rule.backend.notifications.of(me).filter { it.linkType != null && it.type != "ORDER" }.all { it.readAt != null } }
    }
}
