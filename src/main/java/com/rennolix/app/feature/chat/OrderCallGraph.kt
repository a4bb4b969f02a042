/*
 * Lets code outside Hilt constructor injection get the order and storage APIs and an OkHttp client
 * from the singleton component.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.OrderApi
import com.rennolix.app.core.network.StorageApi
import com.rennolix.app.di.PublicOkHttp
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient

@EntryPoint
@InstallIn(SingletonComponent::class)
interface OrderCallGraph {
    fun orderApi(): OrderApi
    fun storageApi(): StorageApi
    /**
     * The qualifier picks the client bound as PublicOkHttp.
     */
    @PublicOkHttp
    fun publicOkHttp(): OkHttpClient
}
