/*
 * Retrofit suspend endpoints for one activity's chat, each filling the publicId path segment and
 * wrapping its result in ApiResponse. The messages and participants calls take a beforeId for
 * paging, and Retrofit leaves a null beforeId out of the query.
 */
package com.rennolix.app.core.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ActivityChatApi {
    /**
     * When the caller omits limit, 50 is sent.
     */
    @GET("activities/{publicId}/chat/messages")
    suspend fun messages(
        @Path("publicId") publicId: String,
        @Query("beforeId") beforeId: Long? = null,
        @Query("limit") limit: Int = 50,
    ): ApiResponse<ActivityChatRoom>

    @POST("activities/{publicId}/chat/messages")
    suspend fun post(
        @Path("publicId") publicId: String,
        @Body body: ActivityChatPostRequest,
    ): ApiResponse<ActivityChatMessageDto>

    /**
     * query is non-null, so q is always sent, even as an empty value.
     */
    @GET("activities/{publicId}/chat/participants")
    suspend fun participants(
        @Path("publicId") publicId: String,
        @Query("q") query: String,
        @Query("limit") limit: Int = 10,
        @Query("beforeId") beforeId: Long? = null,
    ): ApiResponse<ActivityChatParticipantPage>

    @GET("activities/{publicId}/chat/participants/{userId}")
    suspend fun participant(
        @Path("publicId") publicId: String,
        @Path("userId") userId: Long,
    ): ApiResponse<ActivityChatParticipantProfile>

    /**
     * Returns the same ActivityChatRoom type as messages, but for one messageId.
     */
    @GET("activities/{publicId}/chat/messages/{messageId}/context")
    suspend fun context(
        @Path("publicId") publicId: String,
        @Path("messageId") messageId: Long,
    ): ApiResponse<ActivityChatRoom>

    /**
     * The body holds a single throughMessageId, and the Unit response carries no payload.
     */
    @PUT("activities/{publicId}/chat/mentions/read")
    suspend fun markMentionsRead(
        @Path("publicId") publicId: String,
        @Body body: ActivityChatMentionsRead,
    ): ApiResponse<Unit>
}
