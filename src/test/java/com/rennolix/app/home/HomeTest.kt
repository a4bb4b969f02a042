/*
 * Exercises the home screen through AppRule. It covers tab switching and Back, the tab bar's
 * reaction to IME insets, and home's scenes, broadcasts and unread badge. It also covers the
 * drawer's paged and searchable recent chats, the shortcuts to other pages, voice input and the
 * location chip. Each test seeds the rule's backend before launch, then drives the Compose tree
 * and waits on visible text. openHome signs in and waits for the scenes heading, which these tests
 * use as the sign that home has loaded.
 */
package com.rennolix.app.home

import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import org.robolectric.Shadows.shadowOf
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

    /**
     * True when at least one node matches the text; used where a test must check that text is
     * gone.
     */
    private fun shown(text: String) = rule.nodes(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun `the tabs switch, Back returns home, and the tab bar hides while the keyboard is open`() {
        openHome()
        rule.click("聊天")
        rule.waitFor("通讯录")
        assertTrue(!shown("试试这些场景"))
        // Back is sent through the activity's dispatcher, as a system Back would be.
        rule.scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitFor("试试这些场景")

        rule.scenario!!.onActivity {
            // A visible IME inset of 900 pixels at the bottom models an open keyboard; dispatching
            // it on the decor view lets the insets reach the Compose content.
            val keyboard = WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 900))
                .setVisible(WindowInsetsCompat.Type.ime(), true).build()
            ViewCompat.dispatchApplyWindowInsets(it.window.decorView, keyboard)
        }
        rule.settle(500)
        // With the keyboard open, the tab bar's home label must no longer be shown.
        assertTrue(!shown("首页"))
    }

    @Test
    fun `home shows the stand-in's scenes with packaged covers, the newest broadcasts and the unread count`() {
        rule.backend.home.broadcast("ORDER", "第一条播报")
        rule.backend.home.broadcast("ORDER", "有人刚刚下单了陪诊服务")
        val me = rule.signIn()
        // Three notifications go to the signed-in account and one to account 42, so the badge must
        // read 3, not 4.
        repeat(3) { rule.backend.notifications.notify(me.id, "SYSTEM", "系统通知 $it") }
        rule.backend.notifications.notify(42L, "SYSTEM", "别人的消息")
        rule.launch()
        rule.waitFor("试试这些场景")
        rule.waitFor("3")
        rule.waitFor("周末找个徒步搭子")
        // Waits for the later of the two broadcasts.
        rule.waitFor("有人刚刚下单了陪诊服务")
        // Opening the asset throws if scene-hiking.jpg is not packaged, so this checks that the
        // scene cover ships with the app.
        rule.app.assets.open("scene-hiking.jpg").close()
    }

    @Test
    fun `the drawer lists recent chats a page at a time, searches them, and starts a new chat`() {
        val account = rule.signIn()
        // Twenty-five threads with two-digit titles (n = 7 gives 聊天 07), so a search for one title
        // cannot also match another.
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
        // Loads more, then waits until the load-more row is gone, which the test takes as every
        // page having loaded.
        rule.waitUntil("the whole list") { !shown("加载更多") }

        rule.compose.onNodeWithText("搜索聊天").performTextInput("聊天 07")
        rule.settle(500)
        rule.waitFor("聊天 07")
        // Filtering must drop the other titles, checked here with 聊天 08.
        assertTrue(!shown("聊天 08"))
        // The field is picked by its set-text action and current text, since the matching list row
        // has the same text but cannot take input.
        rule.compose.onNode(hasSetTextAction() and hasText("聊天 07")).performTextReplacement("不存在")
        rule.waitFor("没有找到这条聊天")

        rule.click("新对话")
        rule.waitFor("发消息给有伴助手")
    }

    @Test
    fun `a recent-chats list that failed to load is loaded again from its retry row`() {
        val account = rule.signIn()
        rule.backend.agent.threads["thread-1"] = Agent.Thread("thread-1", account.id).apply {
            title = "周末徒步计划"
            messages += Agent.Message("user", "你好")
        }
        // The backend's failingLists is set to 1 before launch; the drawer then shows the retry
        // row, and tapping it loads the thread.
        rule.backend.agent.failingLists.set(1)
        rule.launch()
        rule.waitFor("试试这些场景")
        rule.compose.onNodeWithContentDescription("菜单").performClick()
        rule.click("加载失败，点此重试")
        rule.waitFor("周末徒步计划")
    }

    @Test
    fun `home's entries and the drawer's shortcuts open their pages`() {
        openHome()
        // Each pair is an entry's label and a text the opened page must show; rule.back returns
        // for the next entry.
        listOf("集市" to "服务市场", "发需求" to "明确服务需求", "大企项目" to "全部来源", "调整推荐" to "订阅设置", "更多活动" to "同城活动")
            .forEach { (entry, page) ->
                rule.click(entry)
                rule.waitFor(page)
                rule.back()
            }
        // These entries are icons, so they are found by content description.
        listOf("通知" to "暂无消息", "加入用户群" to "意见反馈").forEach { (entry, page) ->
            rule.compose.onNodeWithContentDescription(entry).performClick()
            rule.waitFor(page)
            rule.back()
        }
        // The drawer is opened once before its shortcuts are tried in turn.
        rule.compose.onNodeWithContentDescription("菜单").performClick()
        listOf("我的订单" to "待我处理", "钱包" to "可提现余额", "活动收藏" to "我的收藏", "服务能力" to "选择你能提供的服务", "个人信息" to "账户与认证")
            .forEach { (entry, page) ->
                rule.click(entry)
                rule.waitFor(page)
                rule.back()
            }
    }

    @Test
    fun `the home mic puts what was said in the draft, which goes to the assistant`() {
        rule.signIn()
        rule.installRecognizer()
        rule.launch()
        rule.waitFor("试试这些场景")
        val mic = rule.compose.onNodeWithContentDescription("首页底栏，按住说话")
        // The press is held while rule.hear delivers the phrase to the recognizer installed
        // earlier, and it is released afterwards.
        mic.performTouchInput { down(center) }
        rule.hear("周末想去爬山")
        mic.performTouchInput { up() }
        rule.settle(1000)
        rule.compose.onNodeWithContentDescription("搜索").performClick()
        rule.waitFor("发消息给有伴助手", timeoutMs = 30_000)
        // Success is judged on the backend: some thread must hold a message with exactly the
        // spoken text.
        rule.waitUntil("the draft sent", 30_000) {
            rule.backend.agent.threads.values.any { thread -> thread.messages.any { it.content == "周末想去爬山" } }
        }
    }

    @Test
    fun `the location chip asks for location, then home recommends what is near`() {
        rule.signIn()
        val lake = rule.backend.activities.addPlace("玄武湖公园", "南京市玄武区玄武巷1号", lat = 32.07, lng = 118.79)
        rule.backend.activities.addActivity("湖边夜跑", place = lake)
        val manager = shadowOf(rule.app.getSystemService(LocationManager::class.java))
        manager.setLocationEnabled(true)
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The fix is stamped with the current time, at the seeded activity's coordinates 32.07,
        // 118.79.
        manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 32.07; longitude = 118.79; time = System.currentTimeMillis()
        })
        rule.launch()
        rule.waitFor("试试这些场景")
        rule.click("授权定位")
        // The chip's details offer the same action; the user allows location in the system dialog.
        rule.compose.onAllNodesWithText("授权定位").onLast().performClick()
        rule.settle(500)
        var activity: android.app.Activity? = null
        rule.scenario!!.onActivity { activity = it }
        // The permission request is read back from the shadow activity, so the test grants exactly
        // what was asked.
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(rule.app).grantPermissions(*asked.requestedPermissions)
        // An IntArray of zeros reports every permission as granted, since PERMISSION_GRANTED is 0.
        activity!!.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // Allows up to 20 seconds for the activity at the same coordinates to be recommended.
        rule.waitFor("湖边夜跑", timeoutMs = 20_000)
    }
}
