/*
 * Retrofit endpoints for home-screen data, each a suspend call whose body is wrapped in an
 * ApiResponse.
 */
package com.rennolix.app.core.network

import retrofit2.http.GET
import retrofit2.http.Query

interface HomeApi {
    @GET("home/scenes")
    suspend fun scenes(): ApiResponse<List<HomeSceneItem>>

    /**
     * Sends limit as a query parameter, 3 unless the caller passes another value; broadcasts below
     * does the same.
     */
    @GET("home/active-tasks")
    suspend fun activeTasks(@Query("limit") limit: Int = 3): ApiResponse<HomeActiveTaskPage>

    @GET("home/broadcasts")
    suspend fun broadcasts(@Query("limit") limit: Int = 3): ApiResponse<List<HomeBroadcastItem>>
}
