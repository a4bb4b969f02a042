package com.rennolix.app.feature.login

/**
 * 支付宝授权结果：拿到 auth code，或一条给用户看的失败提示。
 * Same shape as [WechatAuthOutcome], kept apart because each provider's launcher reports its own.
 */
sealed interface AlipayAuthOutcome {
    data class Authorized(val authCode: String) : AlipayAuthOutcome
    data class Failed(val message: String) : AlipayAuthOutcome
}
