package com.rennolix.app.di

import javax.inject.Qualifier

/**
 * 无 JWT：匿名接口使用。
 * 不可用于需登录态的接口；此类接口请用 [AuthRetrofit]。
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PublicRetrofit
