package com.rennolix.app.feature.login

/**
 * 第三方登录来源；displayName 用在绑定手机号与授权过期的提示里。
 */
enum class LoginProvider(val displayName: String) {
    WECHAT("微信"),
    ALIPAY("支付宝"),
}
