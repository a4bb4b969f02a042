/*
 * Wraps a JSON object's text in an OkHttp request body that reports itself as one-shot, so it is
 * sent at most once.
 */
@file:JvmName("AgentAgUiApiKt")

package com.rennolix.app.core.network

import kotlinx.serialization.json.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink

private const val AG_UI_CLIENT_HEADER = "X-Youban-AGUI-Client: android-legacy-events-v1"

// 包装成只能写一次的 body
fun JsonObject.toAgUiRequestBody(): RequestBody {
    val json = toString().toRequestBody("application/json".toMediaType())
    return object : RequestBody() {
        override fun contentType() = json.contentType()
        override fun contentLength() = json.contentLength()
        override fun writeTo(sink: BufferedSink) = json.writeTo(sink)
        // One-shot makes OkHttp skip retries and redirects that would resend the body.
        override fun isOneShot() = true
    }
}
