/*
 * Tests the profile page and its editors against the test backend, and holds the shared helpers
 * the other profile tests import. openProfile reaches the profile through the drawer, and tap
 * clicks by text without scrolling. route reads the current destination with its arguments filled
 * in. nav finds the NavController by walking the activity's back-press callbacks with reflection
 * through navIn. Each test signs in, edits the backend's account object directly and launches,
 * then asserts on those same objects once the UI has acted.
 */
package com.rennolix.app.profile

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.NavController
import com.rennolix.app.AppRule
import com.rennolix.app.RennolixApp_HiltComponents
import com.rennolix.app.navigation.Routes
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The profile page, profile editing, the account ID editor and friend privacy. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val rule = AppRule()

    @Test
    fun `the profile shows the account, and logout clears the session and returns to login`() {
        val account = rule.signIn()
        account.nickname = "林小满"
        account.rennolixId = "lin_xiaoman"
        rule.launch()
        openProfile(rule, "林小满")
        rule.waitFor("账号：lin_xiaoman")
        rule.waitFor("未认证")
        rule.click("退出登录")
        rule.waitFor("立即进入有伴")
        // Reads the token store from the app's Hilt singleton component, so logout is checked
        // against the stored session and not only the screen.
        val graph = rule.app.generatedComponent() as RennolixApp_HiltComponents.SingletonC
        assertFalse(runBlocking { graph.tokenStore().hasToken.first() })
    }

    @Test
    fun `editing the profile saves the nickname, uploads the picked avatar and copies the account`() {
        val account = rule.signIn()
        account.nickname = "林小满"
        account.rennolixId = "lin_xiaoman"
        rule.launch()
        openProfile(rule, "林小满")
        rule.click("编辑资料")
        rule.waitFor("更换头像")
        // The nickname is entered padded with spaces, and the account is asserted to hold it
        // trimmed.
        rule.compose.onNode(hasSetTextAction() and hasText("林小满")).performTextReplacement("  满满  ")
        rule.settle()
        rule.click("保存")
        rule.waitFor("已保存到账号")
        assertEquals("满满", account.nickname)

        // The photo picker is a host program: the test answers its intent with a picked image.
        val picked = Uri.parse("content://media/picker/0/images/42")
        // Each open of the picked URI gets a fresh stream over a newly encoded PNG, so the app can
        // read it more than once.
        shadowOf(rule.app.contentResolver).registerInputStreamSupplier(picked) { image().inputStream() }
        rule.click("更换头像")
        rule.scenario!!.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked))
        }
        rule.click("上传")
        rule.waitUntil("the avatar on the server") { account.avatarUrl != null }
        val stored = rule.backend.file(account.avatarUrl!!.removePrefix("/"))!!
        // FF D8 opens a JPEG file, so the picked PNG reaches the server re-encoded.
        assertEquals(0xFF.toByte(), stored[0])
        assertEquals(0xD8.toByte(), stored[1])
        rule.waitUntil("the dialog closed") { rule.nodes("上传").fetchSemanticsNodes().isEmpty() }

        rule.waitFor("lin_xiaoman")
        rule.click("复制")
        val clipboard = rule.app.getSystemService(ClipboardManager::class.java)
        assertEquals("lin_xiaoman", clipboard!!.primaryClip!!.getItemAt(0).text)

        // Not yet verified: the line leads to real-name verification.
        rule.click("去认证")
        rule.waitFor("开始认证")
    }

    @Test
    fun `the account ID is filtered, refused when taken, set once freely, then changed after a confirm once a year`() {
        val account = rule.signIn()
        account.nickname = "林小满"
        // A second account holds Taken_ID, and typing taken_id below is refused, so the taken
        // check ignores case.
        rule.backend.accounts.create("13800000002").rennolixId = "Taken_ID"
        rule.launch()
        openProfile(rule, "林小满")
        rule.click("编辑资料")
        rule.click("改名")
        rule.waitFor("设置 rennolix 账号")
        val field = hasSetTextAction()
        rule.compose.onNode(field).performTextReplacement("taken_id")
        rule.settle()
        rule.click("设置账号")
        rule.waitFor("该账号已被占用")
        // Leading digits, underscores and hyphens and any other character are dropped as typed.
        rule.compose.onNode(field).performTextReplacement("9_Lin-Abc#1")
        rule.settle()
        rule.waitFor("Lin-Abc1")
        rule.click("设置账号")
        // Landing back on the profile editor shows the first set went through without a confirm,
        // and the change count stays 0.
        rule.waitFor("更换头像")
        assertEquals("Lin-Abc1", account.rennolixId)
        assertEquals(0, account.rennolixIdChangeCount)

        rule.click("改名")
        // The second open shows the yearly rule. This change passes a confirm naming the old and
        // new IDs, and it raises the count to 1.
        rule.waitFor("账号每 365 天可修改一次")
        rule.compose.onNode(field).performTextReplacement("lin_new01")
        rule.settle()
        rule.click("修改账号")
        rule.waitFor("账号将由 Lin-Abc1 改为 lin_new01。一年只能修改一次，确认后将消耗本次机会。")
        rule.click("确认修改")
        rule.waitFor("更换头像")
        assertEquals("lin_new01", account.rennolixId)
        assertEquals(1, account.rennolixIdChangeCount)

        rule.click("改名")
        // With the yearly change used up, the dialog shows the next allowed time and 修改账号 stays
        // disabled.
        rule.waitFor("下次可修改时间", substring = true)
        rule.compose.onNodeWithText("修改账号").assertIsNotEnabled()
    }

    @Test
    fun `friend privacy loads the settings and saves each switch`() {
        val account = rule.signIn()
        account.nickname = "林小满"
        // Phone requests are turned off beforehand so the loaded switch can be checked as off.
        rule.backend.profiles.privacyOf(account.id).allowPhone = false
        rule.launch()
        openProfile(rule, "林小满")
        rule.click("好友隐私")
        rule.waitFor("允许别人通过以下方式向我发送好友申请")
        rule.compose.onNode(isToggleable() and hasText("手机号")).assertIsOff()
        rule.click("账号")
        rule.waitUntil("the switch saved") { !rule.backend.profiles.privacyOf(account.id).allowAccount }
        val settings = rule.backend.profiles.privacyOf(account.id)
        // Only the account switch changed; the others keep their values, with phone still off.
        assertTrue(settings.allowGroupChat && settings.allowShare && !settings.allowPhone)
    }

    @Test
    fun `provider onboarding, a registered route that nothing in the app opens, shows the server's message and goes back`() {
        rule.signIn()
        rule.launch()
        rule.waitFor("附近活动")
        // The starting route is kept so that going back can be shown to return to it.
        val home = route(rule)
        // Nothing in the app opens this destination, so the test navigates straight through the
        // controller, with the server's message as the argument.
        rule.scenario!!.onActivity { nav(it).navigate(Routes.providerOnboarding("请先完成实名认证")) }
        rule.waitFor("服务端原文：请先完成实名认证")
        tap(rule, "返回")
        assertEquals(home, route(rule))
    }

    companion object {
        /** Home → the drawer's account row (the user's nickname) → profile. */
        fun openProfile(rule: AppRule, nickname: String) {
            rule.waitFor("附近活动")
            rule.compose.onNodeWithContentDescription("菜单").performClick()
            rule.settle(1000)
            rule.click(nickname)
            rule.waitFor("编辑资料")
        }

        /**
         * AppRule.click, but a node that has its own click action gets it where it lies: with
         * Compose's clock standing still, performScrollTo keeps scrolling towards a node far down
         * a scrolling column (the scroll lands only on a frame) and never returns.
         */
        fun tap(rule: AppRule, text: String) {
            rule.waitFor(text)
            rule.settle(1500)
            // onNodeWithText below fails when more than one node matches, so this waits until the
            // text sits on exactly one.
            rule.waitUntil("one \"$text\" on screen") { rule.nodes(text).fetchSemanticsNodes().size == 1 }
            val node = rule.compose.onNodeWithText(text)
            // A node without its own OnClick, such as text inside a clickable parent, falls back
            // to rule.click. Returning that call ends tap, so the trailing settle follows only the
            // direct action.
            if (SemanticsActions.OnClick !in node.fetchSemanticsNode().config) return rule.click(text)
            node.performSemanticsAction(SemanticsActions.OnClick)
            rule.settle(1000)
        }

        /** The route the app is showing, its arguments filled in (read from the NavHost's controller). */
        fun route(rule: AppRule): String? {
            var route: String? = null
            // Settling first lets a navigation just triggered reach the back stack.
            rule.settle()
            rule.scenario!!.onActivity { activity ->
                val nav = nav(activity)
                // With no back stack entry the route stays null.
                val entry = nav.currentBackStackEntry ?: return@onActivity
                // Each {name} placeholder becomes that argument's value, or nothing when the
                // argument is absent; for example, order/{id} with id 8000 gives order/8000.
                route = Regex("\\{(\\w+)}").replace(entry.destination.route.orEmpty()) { m ->
                    entry.arguments?.get(m.groupValues[1])?.toString().orEmpty()
                }
            }
            return route
        }

        /** The NavHost's controller: its back handler holds it (in its lambdas' fields). */
        fun nav(activity: androidx.activity.ComponentActivity): NavController {
            // Reads the dispatcher's private callback list by field name; the NavHost's back
            // handler is among those callbacks.
            val callbacks = OnBackPressedDispatcher::class.java.getDeclaredField("onBackPressedCallbacks")
                .apply { isAccessible = true }.get(activity.onBackPressedDispatcher) as Iterable<*>
            // navIn gives null when no controller lies within its depth, and !! then throws.
            return navIn(callbacks.toList())!!
        }

        /** The NavController reachable from [roots] through fields, nearest first. */
        private fun navIn(roots: List<Any?>): NavController? {
            // An identity set, so objects with custom equals are still told apart and cycles are
            // walked only once.
            val seen = java.util.Collections.newSetFromMap(java.util.IdentityHashMap<Any, Boolean>())
            var level = roots.filterNotNull()
            // Breadth-first over at most 8 levels of fields, so the controller nearest the
            // callbacks wins.
            repeat(8) {
                level.firstOrNull { it is NavController }?.let { return it as NavController }
                // The next level holds the values of every non-static, non-primitive field of the
                // objects not yet seen. Superclass fields are included, objects of java. classes
                // are not expanded, fields that refuse access are skipped, and a level is capped
                // at 20,000 values.
                level = level.filter { seen.add(it) && !it.javaClass.name.startsWith("java.") }.flatMap { value ->
                    generateSequence<Class<*>>(value.javaClass) { it.superclass }.flatMap { it.declaredFields.asSequence() }
                        .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
                        .mapNotNull { field -> runCatching { field.isAccessible = true; field.get(value) }.getOrNull() }
                        .toList()
                }.take(20_000)
            }
            return null
        }

        /** A small picture as a photo app would store it (a PNG). */
        fun image(): ByteArray {
            // A 64 by 48 RGB picture in one solid colour, written out as PNG by ImageIO.
            val picture = java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB)
            picture.createGraphics().apply { color = java.awt.Color(200, 120, 40); fillRect(0, 0, 64, 48) }
            return ByteArrayOutputStream().also { javax.imageio.ImageIO.write(picture, "png", it) }.toByteArray()
        }

    }
}
