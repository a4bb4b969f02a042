/*
 * Retrofit service for agent threads, fetching one thread's messages by id or the thread list.
 */
package com.rennolix.app.core.network

import retrofit2.http.GET
import retrofit2.http.Path

interface AgentThreadApi {
    @GET("agent/threads/{threadId}/messages")
    suspend fun messages(@Path("threadId") threadId: String): ApiResponse<AgentThreadDetail>

    /**
     * Threads arrive grouped under string keys rather than as a flat list.
     */
    @GET("agent/threads")
    suspend fun threads(): ApiResponse<Map<String, List<AgentThreadVo>>>
}
