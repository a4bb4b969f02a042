/*
 * Retrofit suspend calls for agent attachments; every response comes wrapped in ApiResponse, and
 * three calls address an attachment by id in the URL path.
 */
package com.rennolix.app.core.network

import kotlinx.serialization.json.JsonElement
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface AgentAttachmentApi {
    @POST("agent/attachments")
    suspend fun create(@Body request: AgentAttachmentUploadRequest): ApiResponse<AgentAttachmentGrant>

    @GET("agent/attachments/{id}/read-url")
    suspend fun readUrl(@Path("id") id: String): ApiResponse<AgentAttachmentReadUrl>

    @POST("agent/attachments/{id}/complete")
    suspend fun complete(@Path("id") id: String): ApiResponse<AgentAttachment>

    /**
     * Delete yields an untyped JsonElement body, so callers get no fixed schema.
     */
    @DELETE("agent/attachments/{id}")
    suspend fun delete(@Path("id") id: String): ApiResponse<JsonElement>
}
