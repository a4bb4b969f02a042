package com.rennolix.app.feature.login

/**
 * 尚未开通的登录方式（一键登录）：没有 SDK 也没有接口，只给出提示。
 */
object AlternateLoginStub {
    /**
     * Agreement is asked for first, as for every other entry; once agreed, the entry explains that
     * one-tap login is not available and points to SMS login.
     */
    fun oneTapMessage(agreed: Boolean): String? =
        if (!agreed) {
            "请先阅读并同意《用户协议》与《隐私政策》"
        } else {
            "一键登录暂未开通，请使用短信验证码登录"
        }
}
