/*
 * A Hilt entry point that gives chat code, fetching them through EntryPoints, the singleton
 * ApiService, ChatSessionApi, FriendApi and TokenStore.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.data.TokenStore
import com.rennolix.app.core.network.ApiService
import com.rennolix.app.core.network.ChatSessionApi
import com.rennolix.app.feature.friend.FriendApi
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface ChatGraphEntryPoint {
    fun apiService(): ApiService
    fun chatSessionApi(): ChatSessionApi
    fun friendApi(): FriendApi
    fun tokenStore(): TokenStore
}
