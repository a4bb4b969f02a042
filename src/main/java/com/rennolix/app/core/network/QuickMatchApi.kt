/*
 * Retrofit suspend endpoints for quick-match orders: a paged nearby search by coordinates, joining
 * an order by id, and creating an order from a request body, each wrapped in ApiResponse.
 */
package com.rennolix.app.core.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface QuickMatchApi {
    /**
     * Omitted arguments send a 5 km radius, page 1 and ten orders per page.
     */
    @GET("quickmatch/orders/nearby")
    suspend fun getNearby(
        @Query("longitude") longitude: Double,
        @Query("latitude") latitude: Double,
        @Query("radiusKm") radiusKm: Double = 5.0,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): ApiResponse<PageResponse<QuickMatchOrder>>

    /**
     * The id fills the path segment, no body is sent, and the response carries Unit.
     */
    @POST("quickmatch/orders/{id}/join")
    suspend fun join(@Path("id") id: Long): ApiResponse<Unit>

    @POST("quickmatch/orders")
    suspend fun createOrder(@Body body: QuickMatchCreateRequest): ApiResponse<Unit>
}
