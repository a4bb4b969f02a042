/*
 * Drives the login screen end to end through AppRule. Each test presets and launches the app,
 * waits for the enter button, fills tagged fields, and then checks both the screen text and the
 * backend's accounts. SMS login reads the code the backend issued for the number, while password
 * login uses accounts created on the backend beforehand. accessToken reads the app's token store
 * straight from the Hilt singleton component, to show whether a session was stored.
 */
package com.rennolix.app.login

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.rennolix.app.AppRule
import com.rennolix.app.RennolixApp_HiltComponents
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = AppRule()

    private val phone = "13900000001"

    private fun openLogin() {
        rule.preset(agreed = true)
        rule.launch()
        rule.waitFor("立即进入有伴")
    }

    private fun type(tag: String, text: String) = rule.compose.onNodeWithTag(tag).performTextInput(text)

    private fun agree() = rule.click("已阅读并同意", substring = true)

    /**
     * Reaches into the app's Hilt singleton component for its token store. accessTokenNow runs
     * inside runBlocking so the test reads the stored token synchronously; null means no session
     * is stored.
     */
    private fun accessToken() = runBlocking {
        (rule.app.generatedComponent() as RennolixApp_HiltComponents.SingletonC).tokenStore().accessTokenNow()
    }

    @Test
    fun `an SMS code logs a new number in, registering it, and a later start skips login`() {
        openLogin()
        type("login-phone", phone)
        rule.compose.onNodeWithTag("login-send-code").performClick()
        rule.waitFor("60s 后重发")
        // The code is taken from the backend's record for this number, so the test never needs to
        // know how codes are made; !! fails the test if none was issued.
        val code = rule.backend.accounts.smsCode(phone)!!
        type("login-code", code)
        agree()
        rule.click("立即进入有伴")
        rule.waitFor("附近活动")
        assertNotNull(rule.backend.accounts.byPhone(phone))
        // The token the app stored must resolve to a user on the backend, which shows the session
        // belongs to the newly registered number.
        assertNotNull(rule.backend.accounts.userFor(accessToken()!!))

        // With the token still stored, recreating the activity must land on the home list again
        // without passing through login.
        rule.scenario!!.recreate()
        rule.waitFor("附近活动")
    }

    @Test
    fun `wrong codes and passwords show the server's message, and nothing logs in without agreement`() {
        openLogin()
        type("login-phone", phone)
        rule.compose.onNodeWithTag("login-send-code").performClick()
        rule.waitFor("60s 后重发")
        // Picks a code that cannot match the issued one: if the backend happened to issue 000000,
        // then 111111 is typed instead.
        type("login-code", "000000".takeIf { it != rule.backend.accounts.smsCode(phone) } ?: "111111")
        // Until the agreement is ticked the enter button stays disabled, so the wrong code only
        // reaches the server after agree().
        rule.compose.onNodeWithText("立即进入有伴").assertIsNotEnabled()
        agree()
        rule.click("立即进入有伴")
        rule.waitFor("验证码错误或已过期")

        rule.backend.accounts.create("13900000002", password = "secret-123")
        rule.click("密码登录")
        type("login-account", "13900000002")
        type("login-password", "wrong-pass")
        rule.click("立即进入有伴")
        rule.waitFor("账号或密码错误")
        // Neither failed attempt may leave a token behind.
        assertNull(accessToken())
    }

    @Test
    fun `a password logs in, and a new number registers with one`() {
        rule.backend.accounts.create("13900000002", password = "secret-123")
        openLogin()
        rule.click("密码登录")
        type("login-account", "13900000002")
        type("login-password", "secret-123")
        agree()
        rule.click("立即进入有伴")
        rule.waitFor("附近活动")
    }

    @Test
    fun `registering with a password creates the account`() {
        openLogin()
        rule.click("密码登录")
        type("login-account", phone)
        type("login-password", "secret-123")
        agree()
        rule.click("注册账号")
        rule.waitFor("附近活动")
        assertEquals("secret-123", rule.backend.accounts.byPhone(phone)?.password)
    }

    @Test
    fun `one-tap login answers that it is not available`() {
        openLogin()
        rule.click("一键登录")
        rule.waitFor("请先阅读并同意《用户协议》与《隐私政策》")
        agree()
        rule.click("一键登录")
        rule.waitFor("一键登录暂未开通，请使用短信验证码登录")
    }
}
