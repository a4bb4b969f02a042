package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.OrderApi
import com.rennolix.app.core.network.StorageApi
import okhttp3.OkHttpClient

/**
 * Supplies the order, storage and plain HTTP clients that order calls use.
 */
interface OrderCallGraph {
    fun orderApi(): OrderApi
    fun storageApi(): StorageApi
    fun publicOkHttp(): OkHttpClient
}
