/*
 * Declares the Retrofit endpoints that take an in-app call from invitation through answer, status
 * polling, keep-alive, recording and ending. Every method is a suspend call whose result is
 * wrapped in ApiResponse. Most return an ImCallSession, so a caller can take the updated session
 * from any of those steps. The optional RequestAccount is not sent to the server as a parameter.
 * It is attached to the outgoing request via @Tag, where OkHttp interceptors can read it.
 */
package com.rennolix.app.core.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

interface ImCallApi {
    @POST("im/user-sig")
    suspend fun userSig(@Tag account: RequestAccount? = null): ApiResponse<ImUserSig>

    @POST("im/call/invite")
    suspend fun invite(
        @Body body: ImCallInviteRequest,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallSession>

    /**
     * Direct variant puts the chat session id in the URL path instead of sending an
     * ImCallInviteRequest body.
     */
    @POST("chat/sessions/{id}/call")
    suspend fun inviteDirect(
        @Path("id") id: String,
        @Body body: ImDirectCallRequest,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallSession>

    /**
     * Retrofit drops a null chatSessionId from the query string, and includeDirect is sent as true
     * unless the caller overrides it.
     */
    @GET("im/call/incoming")
    suspend fun incoming(
        @Query("chatSessionId") chatSessionId: String? = null,
        @Query("includeDirect") includeDirect: Boolean = true,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallIncoming>

    @POST("im/call/answer")
    suspend fun answer(
        @Body body: ImCallAnswerRequest,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallSession>

    @GET("im/call/status")
    suspend fun status(
        @Query("callSessionId") callSessionId: String,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallSession>

    @POST("im/call/heartbeat")
    suspend fun heartbeat(
        @Body body: ImCallHeartbeatRequest,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallSession>

    /**
     * Reuses the heartbeat body, so callSessionId alone identifies the call whose room credentials
     * are requested.
     */
    @POST("im/call/room-credentials")
    suspend fun roomCredentials(
        @Body body: ImCallHeartbeatRequest,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallRoomCredentials>

    @POST("im/call/recording/start")
    suspend fun recordingStart(
        @Body body: ImCallRecordingRequest,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallSession>

    @POST("im/call/recording/stop")
    suspend fun recordingStop(
        @Body body: ImCallRecordingRequest,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallSession>

    @POST("im/call/end")
    suspend fun end(
        @Body body: ImCallEndRequest,
        @Tag account: RequestAccount? = null,
    ): ApiResponse<ImCallSession>
}
