/*
 * Exercises WeChat and Alipay login by playing both sides of the handoff. The app's outgoing
 * intent is caught from Robolectric's started-activity queue, and the other app's answer is built
 * by hand and delivered by creating the app's result activity. WeChat needs a package installed
 * with the signature the SDK reads from its own class. Alipay's round trip is driven by moving the
 * activity's lifecycle to CREATED and back, as if the user left and returned. After either
 * authorization the app asks for a phone, and bindPhone finishes the flow with a BIND_PHONE code
 * from the backend.
 */
package com.rennolix.app.login

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.alipay.sdk.app.AlipayResultActivity
import com.rennolix.app.AppRule
import com.rennolix.app.wxapi.WXEntryActivity
import com.rennolix.stub.Accounts
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/** The served WeChat SDK's old class files don't survive Robolectric's bytecode instrumentation. */
class WeChatSdkRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    /**
     * Starts from the default per-method configuration and only adds the excluded package, so
     * everything else Robolectric instruments stays as it was.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotInstrumentPackage("com.tencent.mm.opensdk")
            .build()
}

@RunWith(WeChatSdkRunner::class)
class ThirdPartyLoginTest {
    @get:Rule
    val rule = AppRule()

    /** WeChat on the device, signed as the SDK expects it to be. */
    private fun installWeChat() {
        // The expected signature is read by reflection from the SDK's own private static field, so
        // the installed package carries exactly the value the SDK compares against.
        val comm = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        val signature = comm.getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(rule.app.packageManager).installPackage(PackageInfo().apply {
            packageName = WECHAT
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply { packageName = WECHAT }
        })
    }

    private fun openLogin() {
        rule.preset(agreed = true)
        rule.launch()
        rule.click("已阅读并同意", substring = true)
    }

    /** The intent the app hands to another app, once its background work has sent it. */
    private fun sentOut(): Intent {
        var sent: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call hands back the next
        // launch, and the Alipay test gets a fresh intent after every tap. Polling is needed
        // because the launch comes from background work, not from the click itself.
        rule.waitUntil("an intent to another app") { shadowOf(rule.app).nextStartedActivity?.also { sent = it } != null }
        return sent!!
    }

    /** WeChat's answer to a SendAuth request, as the WeChat app delivers it to WXEntryActivity. */
    private fun answerFromWeChat(request: Intent, code: String) {
        val response = SendAuth.Resp().apply {
            errCode = 0
            this.code = code
            // The state is echoed from the request, so the app can tie this answer to the request
            // it sent.
            state = request.getStringExtra("_wxapi_sendauth_req_state")
        }
        val content = "weixin://sendresp?appid=" + Accounts.WECHAT_APP_ID
        val sdkVersion = request.getIntExtra("_mmessage_sdkVersion", 0)
        val answer = Intent(rule.app, WXEntryActivity::class.java)
            .putExtras(Bundle().also(response::toBundle))
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", sdkVersion)
            .putExtra("_mmessage_appPackage", WECHAT)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, sdkVersion, WECHAT))
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
        // Only onCreate is run, and that is where WXEntryActivity takes in the answer.
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).create()
    }

    private fun bindPhone(phone: String) {
        rule.waitFor("绑定手机号")
        rule.compose.onNodeWithTag("login-phone").performTextInput(phone)
        rule.compose.onNodeWithTag("login-send-code").performClick()
        // The backend may not have issued the code yet when the click returns, so the test waits
        // for a BIND_PHONE code for this number before reading it.
        rule.waitUntil("the binding code") { rule.backend.accounts.smsCode(phone, "BIND_PHONE") != null }
        rule.compose.onNodeWithTag("login-code").performTextInput(rule.backend.accounts.smsCode(phone, "BIND_PHONE")!!)
        rule.click("绑定并登录")
        rule.waitFor("附近活动")
    }

    @Test
    fun `WeChat authorizes, a phone is bound, and the account lands home`() {
        installWeChat()
        openLogin()
        rule.click("微信")
        val request = sentOut()
        assertEquals(WECHAT, request.component?.packageName)
        answerFromWeChat(request, "wx-user-1")
        bindPhone("13700000001")
        assertEquals("wechat:wx-user-1", rule.backend.accounts.byPhone("13700000001")?.thirdParty)
    }

    @Test
    fun `waiting for WeChat can be given up`() {
        installWeChat()
        openLogin()
        rule.click("微信")
        val request = sentOut()
        rule.click("继续等待微信")
        rule.waitFor("已取消微信授权")
        answerFromWeChat(request, "wx-user-2")
        // After giving up, the late answer is still delivered; the UI is then given time to react,
        // and the bind-phone page must not appear.
        rule.settle(1000)
        assertTrue(rule.nodes("绑定手机号").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun `Alipay authorizes and binds a phone, and not opening it or coming back without a result is told`() {
        openLogin()
        rule.click("支付宝")
        // The first tap is expected to report that Alipay could not be opened; only the later taps
        // send an intent out.
        rule.waitFor("未能打开支付宝", substring = true)

        rule.click("支付宝")
        sentOut()
        // Stopping and resuming the activity with no result delivered plays a return from Alipay
        // without an answer, which the app must report.
        rule.scenario!!.moveToState(Lifecycle.State.CREATED)
        rule.scenario!!.moveToState(Lifecycle.State.RESUMED)
        rule.waitFor("支付宝没有返回授权结果，请重试")

        rule.click("支付宝")
        // The outgoing intent's data carries the authorization page in its url parameter. That
        // page's state is copied into the redirect below so the app accepts the result.
        val authUrl = Uri.parse(sentOut().data!!.getQueryParameter("url"))
        rule.scenario!!.moveToState(Lifecycle.State.CREATED)
        val state = authUrl.getQueryParameter("state")
        // The redirect arrives while the login activity is only CREATED, as it would be with
        // Alipay in front; resuming it afterwards lets the login screen pick up the result.
        Robolectric.buildActivity(
            AlipayResultActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("rennolixalipay://auth?resultCode=9000&auth_code=ali-user-1&state=$state")),
        ).create()
        rule.scenario!!.moveToState(Lifecycle.State.RESUMED)
        bindPhone("13700000003")
        assertEquals("alipay:ali-user-1", rule.backend.accounts.byPhone("13700000003")?.thirdParty)
    }

    private companion object {
        const val WECHAT = "com.tencent.mm"
    }
}
