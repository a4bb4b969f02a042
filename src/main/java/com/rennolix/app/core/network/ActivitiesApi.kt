/*
 * Retrofit suspend endpoints for listing, categorizing, viewing and reporting activities. The city
 * and nearby calls return paged ActivityItem results wrapped in ApiResponse.
 */
package com.rennolix.app.core.network

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ActivitiesApi {
    /**
     * Retrofit leaves null filter arguments out of the query string. With no arguments, the call
     * asks for the first page of 20 for nanjing.
     */
    @GET("activities/city")
    suspend fun city(
        @Query("cityCode") cityCode: String = "nanjing",
        @Query("category") category: String? = null,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("feeStatus") feeStatus: String? = null,
        @Query("interestTag") interestTag: String? = null,
        @Query("sourceType") sourceType: String? = null,
    ): ApiResponse<PageResponse<ActivityItem>>

    /**
     * The radius is in meters and defaults to 10000, so a bare call searches ten kilometres around
     * the point.
     */
    @GET("activities/nearby")
    suspend fun nearby(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radiusMeters") radiusMeters: Int = 10000,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("feeStatus") feeStatus: String? = null,
        @Query("interestTag") interestTag: String? = null,
    ): ApiResponse<PageResponse<ActivityItem>>

    @GET("activities/categories")
    suspend fun categories(
        @Query("cityCode") cityCode: String = "nanjing",
    ): ApiResponse<ActivityCategorySummary>

    /**
     * Retrofit URL-encodes publicId into the path segment.
     */
    @GET("activities/{publicId}")
    suspend fun detail(@Path("publicId") publicId: String): ApiResponse<ActivityDetailData>

    /**
     * Success carries no payload, so callers only check the ApiResponse wrapper.
     */
    @POST("activities/reports")
    suspend fun report(@Body body: ActivityReportRequest): ApiResponse<Unit>

    @GET("activities/cities")
    suspend fun cities(): ApiResponse<List<ActivityCity>>
}
