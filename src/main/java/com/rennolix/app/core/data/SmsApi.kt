/*
 * Declares the Retrofit endpoints for authentication: sending SMS codes, logging in by SMS,
 * password, WeChat or Alipay, registering, binding a phone, fetching the WeChat login config and
 * refreshing tokens. Every call suspends and wraps its payload in ApiResponse, and the login,
 * register, bind and refresh calls yield a TokenPair. Only the two binding calls take an
 * Authorization header.
 */
package com.rennolix.app.core.data

import com.rennolix.app.core.network.AlipayLoginRequest
import com.rennolix.app.core.network.LoginSmsRequest
import com.rennolix.app.core.network.PasswordAuthRequest
import com.rennolix.app.core.network.RefreshTokenRequest
import com.rennolix.app.core.network.SmsCodeRequest
import com.rennolix.app.core.network.TokenPair
import com.rennolix.app.core.network.WechatLoginConfig
import com.rennolix.app.core.network.WechatLoginRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface SmsApi {
    @POST("auth/sms-code")
    suspend fun sendSmsCode(@Body body: SmsCodeRequest): com.rennolix.app.core.network.ApiResponse<Unit>

    /**
     * This uses the same path as sendSmsCode and differs only by the Authorization header, whose
     * whole value the caller passes in.
     */
    @POST("auth/sms-code")
    suspend fun sendBindingSmsCode(
        @Header("Authorization") authorization: String,
        @Body body: SmsCodeRequest,
    ): com.rennolix.app.core.network.ApiResponse<Unit>

    @POST("auth/login/sms")
    suspend fun loginBySms(@Body body: LoginSmsRequest): com.rennolix.app.core.network.ApiResponse<TokenPair>

    /**
     * The body reuses LoginSmsRequest, and the response carries a new TokenPair.
     */
    @POST("auth/bind-phone")
    suspend fun bindPhone(
        @Header("Authorization") authorization: String,
        @Body body: LoginSmsRequest,
    ): com.rennolix.app.core.network.ApiResponse<TokenPair>

    @POST("auth/login/password")
    suspend fun loginByPassword(@Body body: PasswordAuthRequest): com.rennolix.app.core.network.ApiResponse<TokenPair>

    @POST("auth/register")
    suspend fun registerByPassword(@Body body: PasswordAuthRequest): com.rennolix.app.core.network.ApiResponse<TokenPair>

    @POST("auth/login/wechat")
    suspend fun loginByWechat(@Body body: WechatLoginRequest): com.rennolix.app.core.network.ApiResponse<TokenPair>

    @POST("auth/login/alipay")
    suspend fun loginByAlipay(@Body body: AlipayLoginRequest): com.rennolix.app.core.network.ApiResponse<TokenPair>

    /**
     * The platform argument is sent as the platform query parameter.
     */
    @GET("auth/wechat/config")
    suspend fun getWechatLoginConfig(@retrofit2.http.Query("platform") platform: String): com.rennolix.app.core.network.ApiResponse<WechatLoginConfig>

    @POST("auth/token/refresh")
    suspend fun refreshToken(@Body body: RefreshTokenRequest): com.rennolix.app.core.network.ApiResponse<TokenPair>
}
