package com.rennolix.app.feature.login

import com.rennolix.app.core.network.ErrorMessages

/** 支付宝登录换取令牌失败时的提示文案。 */
object AlipayLoginErrors {
    fun network(): String = ErrorMessages.NETWORK

    /**
     * Mirrors the WeChat mapping: 1000 is a failed authorization, and 1001 or code 0 without a
     * usable token is an invalid result. Other codes use the shared messages.
     */
    fun server(code: Int, message: String?): String = when (code) {
        1000 -> "支付宝授权失败，请重试"
        1001, 0 -> "支付宝授权结果无效，请重试"
        else -> ErrorMessages.messageFor(code, message)
    }
}
