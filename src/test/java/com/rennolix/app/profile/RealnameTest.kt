/*
 * Runs the real-name form in its two server modes. openForm signs in and opens the form from the
 * profile. submit types the ID number, and the name only when one is given, then taps 开始认证.
 * Outcomes are read from the account's realnameStatus, found by the phone number the signed-in
 * account has.
 */
package com.rennolix.app.profile

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.rennolix.app.AppRule
import com.rennolix.app.profile.ProfileTest.Companion.tap
import com.rennolix.app.profile.ProfileTest.Companion.openProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Real-name verification: the form, the server's answers, the SDK mode and its confirm. */
@RunWith(RobolectricTestRunner::class)
class RealnameTest {
    @get:Rule
    val rule = AppRule()

    private fun openForm() {
        val account = rule.signIn()
        account.nickname = "林小满"
        rule.launch()
        openProfile(rule, "林小满")
        tap(rule, "实名认证")
        rule.waitFor("开始认证")
    }

    private fun submit(name: String?, idCard: String) {
        // A null name skips typing the name, for retries where it was already entered.
        name?.let { rule.compose.onNodeWithText("真实姓名").performTextInput(it) }
        rule.compose.onNodeWithText("身份证号").performTextInput(idCard)
        rule.settle()
        tap(rule, "开始认证")
    }

    @Test
    fun `mock mode verifies at once after a refused number, and a verified account opens as done`() {
        openForm()
        // This number is refused as badly formed, and the status stays NONE.
        submit("张三", "110101199003077430")
        rule.waitFor("身份证号格式不正确")
        val account = rule.backend.accounts.byPhone("13800000001")!!
        assertEquals("NONE", account.realnameStatus)
        submit(null, "11010519491231002X")
        rule.waitFor("已完成实名认证")
        assertEquals("VERIFIED", account.realnameStatus)
        // Reopening after verification shows the done state with no 开始认证 button.
        tap(rule, "返回")
        tap(rule, "实名认证")
        rule.waitFor("已完成实名认证")
        assertEquals(0, rule.nodes("开始认证").fetchSemanticsNodes().size)
    }

    @Test
    fun `sdk mode runs the face check, and the server's confirm decides`() {
        // With this mode the form goes through the face check, whose result the test sets through
        // faceCheckPasses.
        rule.backend.profiles.realnameMode = "aliyun"
        rule.backend.profiles.faceCheckPasses = false
        openForm()
        submit("张三", "11010519491231002X")
        rule.waitFor("人脸核验未通过，请重新认证")
        val account = rule.backend.accounts.byPhone("13800000001")!!
        assertEquals("NONE", account.realnameStatus)

        rule.backend.profiles.faceCheckPasses = true
        submit(null, "11010519491231002X")
        rule.waitFor("已完成实名认证")
        assertEquals("VERIFIED", account.realnameStatus)
        // After the passing confirm, no real-name request is left pending on the backend.
        assertTrue(rule.backend.profiles.pendingRealname.isEmpty())
    }
}
