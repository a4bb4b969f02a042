package com.rennolix.app.home

import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.rennolix.app.AppRule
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
}
