/*
 * Tracks one WeChat authorization request: a random state token that callbacks must echo, and a
 * deferred that the first matching callback completes with the mapped outcome.
 */
package com.rennolix.app.feature.login

import java.util.UUID

import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.coroutines.CompletableDeferred

/** 一次微信授权尝试：生成防 CSRF 的 state，并把微信 code 解析成 [WechatAuthOutcome]。 */
class WechatAuthAttempt(val appId: String) {
    /**
     * A 32-character hex token: a random UUID string with its four hyphens removed.
     */
    val state: String = UUID.randomUUID().toString().replace("-", "")
    val result = CompletableDeferred<WechatAuthOutcome>()

    /**
     * 校验并映射微信回调。[returnedState] 与本次 state 不一致时返回 false；
     * 否则以对应结果完成 deferred，并返回是否由本次调用完成。
     */
    fun accept(returnedState: String?, errCode: Int, authCode: String?): Boolean {
        // A callback with a null or different state is ignored and leaves result pending.
        if (returnedState != state) return false
        val outcome = when (errCode) {
            // Success without a usable code, e.g. null or only whitespace, is treated as an
            // invalid result.
            BaseResp.ErrCode.ERR_OK ->
                if (authCode.isNullOrBlank()) {
                    WechatAuthOutcome.Failed(WechatAuth.MSG_INVALID_RESULT)
                } else {
                    WechatAuthOutcome.Authorized(authCode)
                }
            BaseResp.ErrCode.ERR_USER_CANCEL ->
                WechatAuthOutcome.Failed(WechatAuth.MSG_CANCELLED)
            BaseResp.ErrCode.ERR_AUTH_DENIED ->
                WechatAuthOutcome.Failed(WechatAuth.MSG_DENIED)
            else ->
                WechatAuthOutcome.Failed(WechatAuth.MSG_FAILED)
        }
        // Returns false if result was already completed, so a repeated matching callback keeps the
        // first outcome.
        return result.complete(outcome)
    }
}
