/*
 * Retrofit endpoints for submitting feedback and fetching the support group card.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.json.JsonObject
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface FeedbackApi {
    @POST("feedback")
    suspend fun create(@Body body: FeedbackCreateRequest): ApiResponse<Unit>

    @GET("support/wechat-group-card")
    suspend fun wechatGroupCard(): ApiResponse<SupportCard>

    /**
     * Hits the same endpoint as wechatGroupCard, but decodes the data as a raw JsonObject instead
     * of SupportCard.
     */
    @GET("support/wechat-group-card")
    suspend fun supportGuide(): ApiResponse<JsonObject>
}
