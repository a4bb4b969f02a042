/*
 * Declares Retrofit suspend endpoints for chat: opening an inquiry on a listing, listing sessions,
 * paging and sending messages, marking a session read, and fetching or uploading media. Each call
 * attaches a RequestAccount as a request tag rather than sending it, and only inquiry requires
 * one.
 */
package com.rennolix.app.core.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

interface ChatSessionApi {
    @POST("chat/inquiries/{listingId}")
    suspend fun inquiry(@Path("listingId") listingId: Long, @Tag account: RequestAccount): ApiResponse<DirectInquiry>

    /**
     * The query flag sits in the path, so every call requests activity.
     */
    @GET("chat/sessions?includeActivity=true")
    suspend fun sessions(@Tag account: RequestAccount? = null): ApiResponse<List<ChatSessionItem>>

    /**
     * Retrofit omits null query values, so passing neither cursor requests the default page.
     */
    @GET("chat/sessions/{id}/messages")
    suspend fun messages(
        @Path("id") id: String,
        @Query("beforeId") before: Long? = null,
        @Query("afterId") after: Long? = null,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<DirectMessagePage>

    @POST("chat/sessions/{id}/messages")
    suspend fun send(
        @Path("id") id: String,
        @Body body: DirectMessageSend,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<DirectMessageItem>

    @POST("chat/sessions/{id}/read")
    suspend fun read(
        @Path("id") id: String,
        @Body body: DirectMessageRead,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<Long>

    @GET("chat/sessions/{id}/messages/{messageId}/media")
    suspend fun media(
        @Path("id") id: String,
        @Path("messageId") messageId: Long,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<DirectMessageMedia>

    /**
     * Retrofit skips null parts; the unnamed file part must carry its own form-data name.
     */
    @Multipart
    @POST("chat/sessions/{id}/media")
    suspend fun sendMedia(
        @Path("id") id: String,
        @Part("clientMessageId") clientId: RequestBody,
        @Part("type") type: RequestBody,
        @Part("seconds") seconds: RequestBody?,
        @Part("transcript") transcript: RequestBody?,
        @Part file: MultipartBody.Part,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<DirectMessageItem>
}
