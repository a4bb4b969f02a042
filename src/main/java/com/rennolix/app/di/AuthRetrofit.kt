package com.rennolix.app.di

import javax.inject.Qualifier

/** 带 JWT + 401 刷新，供受保护接口使用的 Retrofit */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AuthRetrofit
