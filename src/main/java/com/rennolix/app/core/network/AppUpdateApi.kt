/*
 * Retrofit endpoints that ask the server for app update information by platform and build number.
 */
package com.rennolix.app.core.network

import retrofit2.http.GET
import retrofit2.http.Query

interface AppUpdateApi {
    /**
     * manual is always sent, as false unless the caller sets it.
     */
    @GET("platform/app-update")
    suspend fun check(
        @Query("platform") platform: String,
        @Query("build") build: Int,
        @Query("manual") manual: Boolean = false
    ): ApiResponse<AppUpdateCheck>

    @GET("platform/app-update/online")
    suspend fun awaitOnline(
        @Query("build") build: Int,
        @Query("afterBuild") afterBuild: Int
    ): ApiResponse<AppUpdateCheck>
}
