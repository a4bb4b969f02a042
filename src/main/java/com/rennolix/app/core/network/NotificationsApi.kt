/*
 * Declares Retrofit endpoints for the in-app message inbox: a paged message list, an unread total,
 * and marking one message or all messages read. Each call suspends and returns an ApiResponse
 * wrapper.
 */
package com.rennolix.app.core.network

import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** 消息 */
interface NotificationsApi {
    @GET("notifications")
    suspend fun list(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
    ): ApiResponse<PageResponse<NotificationItem>>

    @GET("notifications/unread-count")
    suspend fun unreadCount(): ApiResponse<UnreadCountData>

    /**
     * Takes the numeric id of the message, not its string publicId.
     */
    @POST("notifications/{id}/read")
    suspend fun markRead(@Path("id") id: Long): ApiResponse<Unit>

    @POST("notifications/read-all")
    suspend fun markAllRead(): ApiResponse<Unit>
}
