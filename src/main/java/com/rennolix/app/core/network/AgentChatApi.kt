package com.rennolix.app.core.network

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming

/**
 * The response body is streamed rather than buffered; read it incrementally.
 */
interface AgentChatApi {
    @Streaming
    @POST("agent/chat")
    fun agentChat(@Body body: AgentChatRequest): Call<ResponseBody>
}
