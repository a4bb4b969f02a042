package com.rennolix.app.core.network

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming

/** AI Agent 对话的 AG-UI 端点。 */
interface AgentAgUiApi {
    /**
     * 拉取 capability；不走缓存。
     */
    @GET("agent/chat/ag-ui/v1/capability")
    @Headers("Cache-Control: no-cache", "X-Youban-AGUI-Client: android-legacy-events-v1")
    suspend fun capability(): Response<AgentAgUiCapability>

    /**
     * 开一段会话 run；响应是 SSE 事件流。
     * input 用 raw [RequestBody] 透传 JSON。
     * @Streaming：Retrofit 不把整个响应 body 读进内存，调用方可逐块读取。
     */
    @Headers("Accept: text/event-stream", "X-Youban-AGUI-Client: android-legacy-events-v1")
    @Streaming
    @POST("agent/chat/ag-ui/v1")
    fun run(@Body input: RequestBody): Call<ResponseBody>
}
