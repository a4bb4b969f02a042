/*
 * Result of a WeChat authorization attempt: either an authorization code or a failure message.
 */
package com.rennolix.app.feature.login

sealed interface WechatAuthOutcome {
    data class Authorized(val authCode: String) : WechatAuthOutcome
    data class Failed(val message: String) : WechatAuthOutcome
}
