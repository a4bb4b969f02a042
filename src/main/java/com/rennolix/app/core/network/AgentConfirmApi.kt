/*
 * Retrofit service that posts a confirmation decision and returns the acknowledgement wrapped in
 * ApiResponse.
 */
package com.rennolix.app.core.network

import retrofit2.http.Body
import retrofit2.http.POST

interface AgentConfirmApi {
    @POST("agent/chat/confirm")
    suspend fun confirm(@Body body: AgentConfirmDecisionRequest): ApiResponse<AgentConfirmAck>
}
