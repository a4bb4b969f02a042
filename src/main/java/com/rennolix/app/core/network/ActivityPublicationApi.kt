/*
 * Declares Retrofit suspend endpoints for searching and proposing activity places and for
 * creating, editing, listing and withdrawing activity submissions. Each result arrives wrapped in
 * ApiResponse, list calls add PageResponse, and cover images upload separately as multipart.
 */
package com.rennolix.app.core.network

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ActivityPublicationApi {
    /**
     * Searches one city's places by text; page and pageSize default to 1 and 20, so callers that
     * omit them ask for the first page of twenty.
     */
    @GET("activities/places")
    suspend fun places(
        @Query("cityCode") cityCode: String,
        @Query("q") query: String,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): ApiResponse<PageResponse<ActivityPlace>>

    @POST("activities/places")
    suspend fun submitPlace(@Body request: ActivityPlaceRequest): ApiResponse<ActivityPlace>

    @GET("activities/places/{id}")
    suspend fun place(@Path("id") id: String): ApiResponse<ActivityPlace>

    @GET("activities/places/{id}/activities")
    suspend fun placeActivities(
        @Path("id") id: String,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): ApiResponse<PageResponse<ActivityItem>>

    @GET("activities/categories/catalog")
    suspend fun categoryCatalog(): ApiResponse<List<ActivityCategoryOption>>

    @POST("activities/submissions")
    suspend fun submit(@Body request: ActivitySubmissionRequest): ApiResponse<ActivitySubmission>

    /**
     * Takes the same request type as submit, sent as a PATCH to the submission with this id.
     */
    @PATCH("activities/submissions/{id}")
    suspend fun edit(
        @Path("id") id: String,
        @Body request: ActivitySubmissionRequest,
    ): ApiResponse<ActivitySubmission>

    /**
     * The caller must build the MultipartBody.Part with its own form and file names, because the
     * part annotation supplies none.
     */
    @Multipart
    @POST("activities/submissions/cover")
    suspend fun uploadCover(@Part file: MultipartBody.Part): ApiResponse<ActivityCoverUpload>

    @GET("activities/submissions")
    suspend fun submissions(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): ApiResponse<PageResponse<ActivitySubmission>>

    @GET("activities/submissions/{id}")
    suspend fun submission(@Path("id") id: String): ApiResponse<ActivitySubmission>

    /**
     * Withdrawal is a POST with its own request body, and it returns the submission as it stands
     * afterwards.
     */
    @POST("activities/submissions/{id}/withdraw")
    suspend fun withdraw(
        @Path("id") id: String,
        @Body request: ActivityWithdrawalRequest,
    ): ApiResponse<ActivitySubmission>
}
