package com.rennolix.app.di

import javax.inject.Qualifier

/**
 * 无 JWT：匿名调用。
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PublicOkHttp
