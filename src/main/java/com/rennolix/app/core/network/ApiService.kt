/*
 * Declares Retrofit suspend endpoints on the current user, user search, trade status, real-name
 * flow and commitment reporting, each returning its body inside ApiResponse.
 */
package com.rennolix.app.core.network

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Tag

/**
 * Every method returns the body type directly, so a non-2xx HTTP status makes the call throw
 * HttpException instead of yielding an ApiResponse.
 */
interface ApiService {
    // ===== 用户信息 =====
    @GET("user/me")
    suspend fun getMe(@Tag account: RequestAccount? = null): ApiResponse<UserProfile>

    @PATCH("user/me")
    suspend fun patchMe(
        @Body body: UserPatchRequest
    ): ApiResponse<UserProfile>

    /**
     * Retrofit takes the part name from the MultipartBody.Part itself, so callers must build it
     * with the form field name.
     */
    @Multipart
    @POST("user/me/avatar")
    suspend fun replaceAvatar(
        @Part file: MultipartBody.Part
    ): ApiResponse<UserProfile>

    // ===== 迪信号 =====

    @GET("user/search")
    suspend fun searchUser(@Query("q") q: String): ApiResponse<UserSearchHit>

    @PUT("user/rennolix-id")
    suspend fun setRennolixId(@Body body: SetRennolixIdRequest): ApiResponse<UserProfile>

    @GET("platform/trade-status")
    suspend fun getTradeStatus(): ApiResponse<TradeStatus>

    /**
     * The body defaults to an empty map, so callers may send no fields.
     */
    @POST("user/realname/confirm")
    suspend fun confirmRealname(@Body body: Map<String, String> = emptyMap()): ApiResponse<RealnameConfirmResult>

    // ===== 端内实名 =====

    /** 发起端内实名。 */
    @POST("user/realname/start")
    suspend fun startRealname(
        @Body body: RealnameStartRequest
    ): ApiResponse<RealnameStartResult>


    // ===== 合规承诺 =====

    /**
     * 上报一次"无犯罪证明"勾选。
     */
    @POST("user/no-crime-commitment")
    suspend fun commitNoCrime(@Body body: NoCrimeCommitmentRequest): ApiResponse<NoCrimeCommitmentResult>
}
