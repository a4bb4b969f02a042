package com.rennolix.app.home

import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import com.rennolix.app.AppRule
import com.rennolix.stub.Agent
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val rule = AppRule()

    private fun openHome() {
        rule.signIn()
        rule.launch()
        rule.waitFor("试试这些场景")
    }

    private fun shown(text: String) = rule.nodes(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun `the tabs switch, Back returns home, and the tab bar hides while the keyboard is open`() {
        openHome()
        rule.click("聊天")
        rule.waitFor("通讯录")
        assertTrue(!shown("试试这些场景"))
        rule.scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitFor("试试这些场景")

        rule.scenario!!.onActivity {
            val keyboard = WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 900))
                .setVisible(WindowInsetsCompat.Type.ime(), true).build()
            ViewCompat.dispatchApplyWindowInsets(it.window.decorView, keyboard)
        }
        rule.settle(500)
        assertTrue(!shown("首页"))
    }

    @Test
    fun `home shows the stand-in's scenes with packaged covers and the newest broadcasts`() {
        rule.backend.home.broadcast("ORDER", "第一条播报")
        rule.backend.home.broadcast("ORDER", "有人刚刚下单了陪诊服务")
        openHome()
        rule.waitFor("周末找个徒步搭子")
        rule.waitFor("有人刚刚下单了陪诊服务")
        rule.app.assets.open("scene-hiking.jpg").close()
    }

    @Test
    fun `the drawer lists recent chats a page at a time, searches them, and starts a new chat`() {
        val account = rule.signIn()
        repeat(25) { n ->
            val thread = Agent.Thread("thread-$n", account.id).apply {
                title = "聊天 %02d".format(n)
                messages += Agent.Message("user", "你好")
            }
            rule.backend.agent.threads[thread.id] = thread
        }
        rule.launch()
        rule.waitFor("试试这些场景")
        rule.compose.onNodeWithContentDescription("菜单").performClick()
        rule.waitFor("最近聊天")
        rule.settle(1000)
        // A fling to the list's end (the scroll runs on the frames that settle lets pass).
        rule.compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("最近聊天")))
            .performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 20_000f) }
        rule.settle(1000)
        rule.click("加载更多")
        rule.waitUntil("the whole list") { !shown("加载更多") }

        rule.compose.onNodeWithText("搜索聊天").performTextInput("聊天 07")
        rule.settle(500)
        rule.waitFor("聊天 07")
        assertTrue(!shown("聊天 08"))
        rule.compose.onNode(hasSetTextAction() and hasText("聊天 07")).performTextReplacement("不存在")
        rule.waitFor("没有找到这条聊天")

        rule.click("新对话")
        rule.waitFor("发消息给有伴助手")
    }
}
