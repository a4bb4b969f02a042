/*
 * Hilt singleton entry point through which the non-injected IndustryPushConsent object fetches
 * Retrofit and TokenStore on demand.
 */
package com.rennolix.app.core.push

import com.rennolix.app.core.data.TokenStore
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import retrofit2.Retrofit

@EntryPoint
@InstallIn(SingletonComponent::class)
interface IndustryPushDependencies {
    fun retrofit(): Retrofit
    fun tokenStore(): TokenStore
}
