/*
 * Retrofit endpoints for the user/me favorites, addresses and skills, plus paged disputes. Every
 * method is a suspend function, so calls must run in a coroutine. Each one wraps its payload in
 * ApiResponse.
 */
package com.rennolix.app.core.network

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PersonalCenterApi {
    /**
     * Paging goes through the page query parameter, and each call returns one PageResponse of
     * SavedListing.
     */
    @GET("user/me/favorites")
    suspend fun favorites(@Query("page") page: Int): ApiResponse<PageResponse<SavedListing>>

    @GET("user/me/favorites/{id}")
    suspend fun favorite(@Path("id") id: Long): ApiResponse<FavoriteState>

    /**
     * Adding and removing a favorite use PUT and DELETE on the same path that favorite reads. All
     * three return FavoriteState, so the caller can take the state straight from the response.
     */
    @PUT("user/me/favorites/{id}")
    suspend fun addFavorite(@Path("id") id: Long): ApiResponse<FavoriteState>

    @DELETE("user/me/favorites/{id}")
    suspend fun removeFavorite(@Path("id") id: Long): ApiResponse<FavoriteState>

    @GET("user/me/addresses")
    suspend fun addresses(): ApiResponse<List<SavedAddress>>

    /**
     * Each address change returns the whole SavedAddress list rather than only the changed entry,
     * so one response can replace the caller's list.
     */
    @POST("user/me/addresses")
    suspend fun addAddress(@Body draft: AddressDraft): ApiResponse<List<SavedAddress>>

    @PUT("user/me/addresses/{id}")
    suspend fun editAddress(
        @Path("id") id: Long,
        @Body draft: AddressDraft,
    ): ApiResponse<List<SavedAddress>>

    @DELETE("user/me/addresses/{id}")
    suspend fun deleteAddress(@Path("id") id: Long): ApiResponse<List<SavedAddress>>

    @GET("disputes")
    suspend fun disputes(@Query("page") page: Int): ApiResponse<PageResponse<MineDispute>>

    @GET("user/me/skills")
    suspend fun skills(): ApiResponse<List<ServiceSkill>>

    /**
     * Saving sends SkillSelection as the body and returns the resulting skill list.
     */
    @PUT("user/me/skills")
    suspend fun saveSkills(@Body body: SkillSelection): ApiResponse<List<ServiceSkill>>
}
