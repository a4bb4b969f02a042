package com.rennolix.app.feature.login

/**
 * 登录表单模式。SMS 与 PASSWORD 是两个标签页；BIND_PHONE 只在第三方登录要求先绑定手机号时进入。
 */
enum class LoginMode { SMS, PASSWORD, BIND_PHONE }
