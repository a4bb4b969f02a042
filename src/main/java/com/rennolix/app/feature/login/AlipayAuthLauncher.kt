package com.rennolix.app.feature.login

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.OpenAuthTask
import java.util.UUID

/**
 * Starts Alipay's app authorization (the SDK's account-auth task with a PURE_OAUTH_SDK page) and
 * reports the auth code or a failure to [launch]'s callback on the main thread. The Alipay app id
 * is read from the manifest meta-data [APP_ID_META_KEY]; without it Alipay login is reported as
 * not available.
 */
object AlipayAuthLauncher {
    /** Manifest meta-data holding the Alipay open-platform app id. */
    const val APP_ID_META_KEY = "com.rennolix.app.ALIPAY_APP_ID"

    /** Scheme Alipay returns to; the manifest's Alipay result activity must declare it. */
    const val AUTH_SCHEME = "rennolixalipay"

    private val mainHandler = Handler(Looper.getMainLooper())

    fun launch(activity: Activity, onOutcome: (AlipayAuthOutcome) -> Unit) {
        val appId = appId(activity)
        if (appId == null) {
            deliver(onOutcome, AlipayAuthOutcome.Failed("支付宝登录暂未开通"))
            return
        }
        // CSRF guard like the WeChat attempt: a result carrying another state is not accepted.
        val state = UUID.randomUUID().toString().replace("-", "")
        val authUrl = Uri.parse("https://authweb.alipay.com/auth").buildUpon()
            .appendQueryParameter("auth_type", "PURE_OAUTH_SDK")
            .appendQueryParameter("app_id", appId)
            .appendQueryParameter("scope", "auth_user")
            .appendQueryParameter("state", state)
            .build()
            .toString()
        val callback = OpenAuthTask.Callback { resultCode, _, bizResult ->
            deliver(onOutcome, outcomeOf(resultCode, bizResult, state))
        }
        try {
            // No H5 fallback: without the Alipay app the task reports NOT_INSTALLED, which the
            // screen words as "未能打开支付宝".
            OpenAuthTask(activity).execute(
                AUTH_SCHEME,
                OpenAuthTask.BizType.AccountAuth,
                mapOf("url" to authUrl),
                callback,
                false,
            )
        } catch (e: RuntimeException) {
            deliver(onOutcome, AlipayAuthOutcome.Failed("支付宝授权失败，请重试"))
        }
    }

    private fun outcomeOf(resultCode: Int, bizResult: Bundle?, state: String): AlipayAuthOutcome {
        val authCode = bizResult?.getString("auth_code")
        return when {
            resultCode == OpenAuthTask.OK && bizResult?.getString("state") != state ->
                AlipayAuthOutcome.Failed("支付宝授权结果无效，请重试")
            resultCode == OpenAuthTask.OK && !authCode.isNullOrBlank() ->
                AlipayAuthOutcome.Authorized(authCode)
            resultCode == OpenAuthTask.OK ->
                AlipayAuthOutcome.Failed("支付宝授权结果无效，请重试")
            resultCode == OpenAuthTask.NOT_INSTALLED ->
                AlipayAuthOutcome.Failed("未能打开支付宝。请确认已安装支付宝后重试")
            // Cancel, system error and duplicate requests all read as a failed authorization.
            else ->
                AlipayAuthOutcome.Failed("支付宝授权失败，请重试")
        }
    }

    private fun deliver(onOutcome: (AlipayAuthOutcome) -> Unit, outcome: AlipayAuthOutcome) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onOutcome(outcome)
        } else {
            mainHandler.post { onOutcome(outcome) }
        }
    }

    private fun appId(context: Context): String? = try {
        context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData
            ?.get(APP_ID_META_KEY)
            ?.toString()
            ?.takeIf { it.isNotBlank() }
    } catch (_: PackageManager.NameNotFoundException) {
        null
    }
}
