/*
 * Runs one WeChat login round trip. authorize claims the single pending slot, sends a SendAuth
 * request on the IO dispatcher and suspends on the attempt's result. handleCallback, given the
 * intent WeChat returns, passes the response to that same attempt. The shared pending reference
 * links the two calls, so a callback does nothing unless authorize is waiting. Each call builds
 * its own IWXAPI and always detaches it in a finally block.
 */
package com.rennolix.app.feature.login

import android.content.Context
import android.content.Intent

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Drives the WeChat authorization round trip: sends the [SendAuth] request through the WeChat SDK
 * and waits for the matching response passed to [handleCallback], for at most 120 seconds.
 * Only one attempt can be pending at a time.
 */
object WechatAuthLauncher {
    /**
     * Holds the attempt owned by the running authorize call, or null when idle.
     */
    private val pending = AtomicReference<WechatAuthAttempt?>(null)

    suspend fun authorize(context: Context, appId: String): WechatAuthOutcome {
        val attempt = WechatAuthAttempt(appId)
        // A concurrent call fails at once instead of waiting or displacing the first attempt.
        if (!pending.compareAndSet(null, attempt)) {
            return WechatAuthOutcome.Failed(WECHAT_FAILED_MESSAGE)
        }
        return try {
            withTimeoutOrNull(AUTH_TIMEOUT_MILLIS) {
                withContext(Dispatchers.IO) {
                    val api = WXAPIFactory.createWXAPI(context.applicationContext, attempt.appId, true)
                    try {
                        // A non-null value means sending failed and is returned directly. Null
                        // means the request went out, so the coroutine suspends until
                        // handleCallback delivers a result or the 120 s timeout cancels it.
                        sendRequest(api, attempt) ?: attempt.result.await()
                    } finally {
                        api.detach()
                    }
                }
            } ?: WechatAuthOutcome.Failed(WECHAT_TIMEOUT_MESSAGE)
        } finally {
            // Clears the slot only if it still holds this attempt, so another caller's attempt is
            // never removed.
            pending.compareAndSet(attempt, null)
            attempt.result.cancel()
        }
    }

    private suspend fun sendRequest(api: IWXAPI, attempt: WechatAuthAttempt): WechatAuthOutcome.Failed? {
        if (!api.isWXAppInstalled) return WechatAuthOutcome.Failed(WECHAT_NOT_INSTALLED_MESSAGE)
        if (!api.registerApp(attempt.appId)) return WechatAuthOutcome.Failed(WECHAT_FAILED_MESSAGE)
        val request = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = attempt.state
        }
        // Checks for cancellation, such as the timeout firing, just before sendReq, so no request
        // goes out for an abandoned attempt.
        currentCoroutineContext().ensureActive()
        return if (api.sendReq(request)) null else WechatAuthOutcome.Failed(WECHAT_FAILED_MESSAGE)
    }

    fun handleCallback(context: Context, intent: Intent) {
        // Intents that arrive while no authorize call is pending are ignored.
        val attempt = pending.get() ?: return
        val api = WXAPIFactory.createWXAPI(context.applicationContext, attempt.appId, true)
        try {
            var response: SendAuth.Resp? = null
            val handled = api.handleIntent(
                intent,
                object : IWXAPIEventHandler {
                    override fun onReq(request: BaseReq) = Unit

                    override fun onResp(baseResponse: BaseResp) {
                        // Responses of other types leave response null and are dropped.
                        response = baseResponse as? SendAuth.Resp
                    }
                },
            )
            // Only a SendAuth response the SDK handled reaches the attempt, with its state, error
            // code and code.
            if (handled) {
                response?.let { callback ->
                    attempt.accept(callback.state, callback.errCode, callback.code)
                }
            }
        } finally {
            api.detach()
        }
    }

    /**
     * 120 000 ms is two minutes for the whole attempt, including the time the user spends in
     * WeChat.
     */
    private const val AUTH_TIMEOUT_MILLIS = 120_000L
    private const val WECHAT_FAILED_MESSAGE = "\u5fae\u4fe1\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5"
    private const val WECHAT_TIMEOUT_MESSAGE =
        "\u5fae\u4fe1\u672a\u53ca\u65f6\u8fd4\u56de\u6388\u6743\u7ed3\u679c\uff0c\u8bf7\u91cd\u8bd5"
    private const val WECHAT_NOT_INSTALLED_MESSAGE =
        "\u8bf7\u5b89\u88c5\u6216\u66f4\u65b0\u5b98\u65b9\u5fae\u4fe1\u5ba2\u6237\u7aef\u540e\u91cd\u8bd5"
}
