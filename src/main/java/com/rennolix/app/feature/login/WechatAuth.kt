/*
 * Holds a platform identifier and the user-facing messages the WeChat login flow shows for each
 * authorization result.
 */
package com.rennolix.app.feature.login

/**
 * 微信登录协议常量与提示文案。
 */
object WechatAuth {
    const val PLATFORM = "android"

    /**
     * WechatAuthAttempt.accept picks among these four from WeChat's error code and auth code.
     */
    const val MSG_DENIED = "微信授权被拒绝"
    const val MSG_CANCELLED = "已取消微信授权"
    const val MSG_INVALID_RESULT = "微信授权结果无效，请重试"
    const val MSG_FAILED = "微信授权失败，请重试"
    const val MSG_UNVERIFIED_CLIENT = "请安装或更新官方微信客户端后重试"
    const val MSG_TIMEOUT = "微信未及时返回授权结果，请重试"

    /** 微信登录未开通时的提示。 */
    const val MSG_UNAVAILABLE = "微信登录暂未开通"

    /** 等待微信授权时显示的文案。 */
    const val MSG_AUTHORIZING = "正在等待微信授权…"
}
