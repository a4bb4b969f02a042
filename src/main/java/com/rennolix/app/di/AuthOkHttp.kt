package com.rennolix.app.di

import javax.inject.Qualifier

/** 带 JWT + 401 刷新的 OkHttpClient，供受保护接口使用 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AuthOkHttp
