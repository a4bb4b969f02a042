/*
 * Declares the Retrofit suspend endpoints for categories, browsing and fetching listings,
 * submitting new listings, and managing cover images. Every response arrives wrapped in
 * ApiResponse, and submission results stay as raw JsonElement.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.json.JsonElement
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface MarketApi {
    @GET("listing/categories")
    suspend fun getCategories(): ApiResponse<List<Category>>

    /**
     * Retrofit leaves null filters out of the query string, and paging defaults to page 1 with 10
     * items.
     */
    @GET("listings")
    suspend fun getListings(
        @Query("categoryId") categoryId: Long? = null,
        @Query("cityCode") cityCode: String? = null,
        @Query("keyword") keyword: String? = null,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): ApiResponse<PageResponse<Listing>>

    @GET("listings/{id}")
    suspend fun getListing(@Path("id") id: Long): ApiResponse<Listing>

    /**
     * Takes the same body as createListing, and Retrofit omits the X-Agent-Draft-Id header when
     * agentDraftId is null.
     */
    @POST("listings/manual-review")
    suspend fun submitListingManualReview(
        @Body body: ListingCreateRequest,
        @Header("X-Agent-Draft-Id") agentDraftId: String? = null
    ): ApiResponse<JsonElement>

    @POST("listings")
    suspend fun createListing(
        @Body body: ListingCreateRequest,
        @Header("X-Agent-Draft-Id") agentDraftId: String? = null
    ): ApiResponse<JsonElement>

    /**
     * Uploads a cover before any listing id exists and returns ListingCoverUpload, not a Listing.
     */
    @Multipart
    @POST("listings/covers")
    suspend fun uploadListingCover(
        @Part file: MultipartBody.Part
    ): ApiResponse<ListingCoverUpload>

    @POST("listings/{id}/cover")
    @Multipart
    suspend fun replaceListingCover(
        @Path("id") id: Long,
        @Part file: MultipartBody.Part
    ): ApiResponse<Listing>

    /**
     * Returns the listing as it stands after its cover is removed.
     */
    @DELETE("listings/{id}/cover")
    suspend fun clearListingCover(
        @Path("id") id: Long
    ): ApiResponse<Listing>

}
