package com.rennolix.app.agent

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.rennolix.app.AppRule
import com.rennolix.stub.Agent
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Turns stream, files upload and cards echo back: on a loaded machine that takes a while. */
internal const val WAIT = 30_000L

internal fun AppRule.see(text: String, substring: Boolean = false) = waitFor(text, substring, WAIT)

internal fun AppRule.gone(text: String) = waitUntil("\"$text\" gone", WAIT) { nodes(text).fetchSemanticsNodes().isEmpty() }

/**
 * Clicks the one node [matcher] finds once it is enabled (a button whose state follows the view
 * model is enabled a frame or so after the change that enables it) and the list has come to rest.
 */
internal fun AppRule.tap(matcher: SemanticsMatcher) {
    waitUntil("${matcher.description} enabled", WAIT) { compose.onAllNodes(matcher and isEnabled()).fetchSemanticsNodes().size == 1 }
    // A tap on a list that is still scrolling to its newest row only stops the scroll.
    settle(600)
    compose.onNode(matcher and isEnabled()).performClick()
    settle(500)
}

/** The assistant chat: opening a conversation, sending, the streamed reply, failures, confirmations, voice. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AgentChatTest {
    @get:Rule
    val rule = AppRule()

    private fun send(text: String) {
        rule.see("发消息给有伴助手")
        rule.compose.onNodeWithText("发消息给有伴助手").performTextInput(text)
        rule.settle(300)
        rule.tap(hasContentDescription("发送"))
    }

    private fun openFromHome() {
        rule.launch()
        rule.tap(hasText("有事问助手"))
        rule.see("发消息给有伴助手")
    }

    @Test
    fun `a picked suggestion is sent and answered as a stream, with its steps, in AG-UI and the legacy stream`() {
        val account = rule.signIn()
        openFromHome()
        rule.tap(hasText("周末想找个徒步搭子"))
        rule.tap(hasContentDescription("发送"))
        rule.see("帮你整理了一张发单卡", substring = true)
        rule.see("确认这单：徒步搭子")
        rule.backend.agent.agUi = false
        send("你好")
        rule.see("我是有伴助手", substring = true)
        // Both turns went into one thread, reopened by the second (legacy) turn.
        val thread = rule.backend.agent.threads.values.single()
        assertEquals(account.id, thread.owner)
        // The stand-in stores the reply once its stream has ended, just after the screen shows it.
        rule.waitUntil("the reply stored", WAIT) { thread.messages.map { it.role } == listOf("user", "assistant", "user", "assistant") }
        // The steps panel of the last turn lists its steps until its header folds it.
        rule.waitUntil("the stand-in or screen to catch up", WAIT) { rule.nodes("理解需求").fetchSemanticsNodes().size == 1 }
        rule.tap(hasText("思考过程"))
        rule.see("思考过程 · 理解需求")
    }

    @Test
    fun `a conversation opens from a chosen thread after a retried load, as the last thread, and from a topic`() {
        val account = rule.signIn()
        val thread = Agent.Thread(UUID.randomUUID().toString().replace("-", ""), account.id).apply {
            title = "周末爬山"
            messages += Agent.Message("user", "周末想去紫金山爬山")
            messages += Agent.Message("assistant", "紫金山适合半天的路线。")
        }
        rule.backend.agent.threads[thread.id] = thread
        rule.backend.agent.failingLoads.set(1)
        rule.launch()
        rule.see("有事问助手")
        rule.tap(hasContentDescription("菜单"))
        rule.tap(hasText("周末爬山"))
        rule.tap(hasText("重试"))
        rule.see("紫金山适合半天的路线。")
        // Back home, the plain entry reopens the thread last chosen.
        rule.tap(hasContentDescription("返回"))
        rule.click("有事问助手")
        rule.see("紫金山适合半天的路线。")
        // A topic from the drawer starts a fresh chat, its prompt ready in the composer.
        rule.tap(hasContentDescription("打开个人空间"))
        rule.tap(hasText("活动搭子"))
        rule.see("我想找附近的活动和搭子。")
        rule.gone("紫金山适合半天的路线。")
    }

    @Test
    fun `a failed turn is retried once`() {
        rule.signIn()
        openFromHome()
        rule.backend.agent.failingTurns.set(1)
        send("你好")
        rule.tap(hasText("再试一次"))
        rule.see("我是有伴助手", substring = true)
        assertEquals(2, rule.backend.agent.turns.get())
        // A turn that fails again after its retry offers no second retry, only manual publishing.
        rule.backend.agent.failingTurns.set(2)
        send("在吗")
        rule.tap(hasText("再试一次"))
        rule.waitUntil("the stand-in or screen to catch up", WAIT) { rule.backend.agent.turns.get() == 4 }
        rule.see("去手动发单")
        rule.gone("再试一次")
    }

    @Test
    fun `while the assistant is down for maintenance, manual publishing is offered`() {
        rule.signIn()
        openFromHome()
        rule.backend.agent.maintenance = true
        send("你好")
        rule.see("有伴助手正在维护，请稍后再试。")
        assertEquals(0, rule.nodes("再试一次").fetchSemanticsNodes().size)
        rule.tap(hasText("去手动发单"))
        rule.gone("发消息给有伴助手")
    }

    @Test
    fun `a write action runs only when approved before it expires`() {
        val account = rule.signIn()
        openFromHome()
        // Reject is the first of the card's two buttons, approve the second: the screen's only
        // clickable nodes without text or description, shown by the pending card alone.
        fun decide(approve: Boolean) {
            rule.see("确认助手操作")
            val buttons = rule.compose.onAllNodes(hasClickAction() and !hasText("", substring = true) and !hasContentDescription("", substring = true))
            rule.waitUntil("the card's two buttons", WAIT) { buttons.fetchSemanticsNodes().size == 2 }
            // The new card scrolls the list to its newest row, and a tap while it scrolls only stops
            // the scroll (as in tap), so the card would stay pending until it expires.
            rule.settle(600)
            buttons[if (approve) 1 else 0].performClick()
            rule.settle(300)
        }
        send("把昵称改成小明")
        decide(approve = true)
        rule.see("已把昵称改为「小明」。")
        rule.see("已同意，执行结果将在对话中显示")
        assertEquals("小明", account.nickname)
        send("把昵称改成小红")
        rule.waitUntil("the stand-in or screen to catch up", WAIT) { rule.nodes("确认助手操作").fetchSemanticsNodes().size == 2 }
        decide(approve = false)
        rule.see("好的，昵称保持不变。")
        rule.see("已拒绝")
        rule.backend.agent.confirmSeconds = 1
        send("把昵称改成小刚")
        rule.waitUntil("the stand-in or screen to catch up", WAIT) { rule.nodes("确认助手操作").fetchSemanticsNodes().size == 3 }
        rule.settle(1_100)
        rule.see("确认已过期")
        rule.see("确认已超时，没有修改昵称。")
        assertEquals("小明", account.nickname)
        assertEquals(
            mapOf("把昵称改为「小明」" to "approve", "把昵称改为「小红」" to "reject", "把昵称改为「小刚」" to null),
            rule.backend.agent.confirmations.values.associate { it.summary to it.decision },
        )
    }

    @Test
    fun `holding the mic sends what was said`() {
        rule.signIn()
        rule.installRecognizer()
        openFromHome()
        rule.compose.onNodeWithContentDescription("语音").performTouchInput { down(center) }
        rule.settle(600)
        rule.hear("你好呀")
        // While it listens, the button offers to stop; letting go sends what was heard.
        rule.compose.onNode(hasContentDescription("语音") or hasContentDescription("停止语音")).performTouchInput { up() }
        rule.see("我是有伴助手", substring = true)
        assertTrue(rule.backend.agent.threads.values.single().messages.any { it.role == "user" && it.content == "你好呀" })
    }
}
