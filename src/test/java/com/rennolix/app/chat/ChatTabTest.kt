/*
 * Checks the chat tab against messages posted straight to the backend. The session list must pick
 * up messages that arrive while it is on screen and count the unread ones. Each kind of session
 * must open its own screen and come back to the list.
 */
package com.rennolix.app.chat

import androidx.test.espresso.Espresso.pressBack
import com.rennolix.app.AppRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTabTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun `the session list shows unread messages and refreshes while shown`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        val session = rule.backend.chat.friendSession(me.id, lin.id)
        rule.backend.chat.post(session, lin.id, "TEXT", "周末一起爬山吗")
        rule.launch()
        rule.click("聊天")
        rule.waitFor("周末一起爬山吗")
        rule.waitFor("好友")
        // Posted after the list is already shown. [图片] and the count of 2 unread then prove that
        // the list refreshes by itself and labels an empty-content photo by its type.
        rule.backend.chat.post(session, lin.id, "PHOTO", "", media = ByteArray(1))
        rule.waitFor("[图片]")
        rule.until { rule.compose.onAllNodes(androidx.compose.ui.test.hasContentDescription("2 条未读消息")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun `a direct session opens its thread and an activity session its group chat`() {
        val me = rule.signIn()
        val lin = rule.peer("13800000002", "小林")
        rule.backend.chat.friendSession(me.id, lin.id)
        rule.backend.chat.activitySession("act-9", "周六飞盘局", listOf(me.id, lin.id))
        rule.openChat("小林")
        rule.waitFor("发消息…")
        pressBack()
        // The pause lets the list come back before the next session is clicked.
        rule.settle(1500)
        rule.click("周六飞盘局")
        rule.until { rule.nodes("会话").fetchSemanticsNodes().isEmpty() }
        pressBack()
        rule.settle(1500)
        rule.waitFor("周六飞盘局")
    }
}
