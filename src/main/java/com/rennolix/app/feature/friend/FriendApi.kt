/*
 * Declares Retrofit suspend calls for friends, friend requests, share tokens and friend privacy,
 * each returning its payload wrapped in ApiResponse; request bodies come from CreateFriendRequest,
 * CreateShareRequest and FriendPrivacyPatch.
 */
package com.rennolix.app.feature.friend

import com.rennolix.app.core.network.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface FriendApi {

    // --- Friends list
    @GET("friends")
    suspend fun friends(): ApiResponse<List<FriendCard>>

    // --- Friend requests
    @POST("friends/requests")
    suspend fun createRequest(@Body body: CreateFriendRequest): ApiResponse<FriendRequestItem>

    @GET("friends/requests/incoming")
    suspend fun incoming(): ApiResponse<List<FriendRequestItem>>

    /**
     * The caller's id is substituted into the path; accept and reject both answer with a
     * FriendRequestDecision.
     */
    @POST("friends/requests/{id}/accept")
    suspend fun accept(@Path("id") id: Long): ApiResponse<FriendRequestDecision>

    @POST("friends/requests/{id}/reject")
    suspend fun reject(@Path("id") id: Long): ApiResponse<FriendRequestDecision>

    // --- Share token
    @POST("friends/shares")
    suspend fun createShare(@Body body: CreateShareRequest): ApiResponse<ShareCard>

    /**
     * The token fills a path segment, which Retrofit URL-encodes by default.
     */
    @GET("friends/shares/{token}")
    suspend fun previewShare(@Path("token") token: String): ApiResponse<ShareCard>

    // --- Privacy
    @GET("user/me/friend-privacy")
    suspend fun privacy(): ApiResponse<FriendPrivacy>

    @PATCH("user/me/friend-privacy")
    suspend fun updatePrivacy(@Body body: FriendPrivacyPatch): ApiResponse<FriendPrivacy>
}
