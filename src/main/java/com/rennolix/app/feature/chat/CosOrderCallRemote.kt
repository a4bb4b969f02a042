/*
 * Uploads a call recording and then registers it against an order. upload asks the storage API for
 * a credential, streams the file to the returned URL with OkHttp, and returns the storage key.
 * register sends that key with the record's metadata. Each step throws IllegalStateException
 * through check when a response code is nonzero or the HTTP call fails.
 */
package com.rennolix.app.feature.chat

import com.rennolix.app.core.network.OrderApi
import com.rennolix.app.core.network.RegisterOrderCallRecordingRequest
import com.rennolix.app.core.network.StorageApi
import com.rennolix.app.core.network.UploadCredentialRequest
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.File
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset

/** 调通用上传凭证 → OkHttp 上传到 COS（默认 PUT） → 登记录音。 */
class CosOrderCallRemote(
    private val storageApi: StorageApi,
    private val orderApi: OrderApi,
    private val http: OkHttpClient,
) : OrderCallRemote {

    override suspend fun upload(file: File, filename: String): String {
        val cred = storageApi.uploadCredential(
            UploadCredentialRequest("dispute", filename),
        )
        val data = cred.data
        // This fails with "credential" unless the code is 0 and both key and URL are non-blank; a
        // null data also fails here.
        check(cred.code == 0 && data != null && data.key.isNotBlank() && data.uploadUrl.isNotBlank()) { "credential" }
        val body = fileBody(file)
        val req = Request.Builder().url(data.uploadUrl)
            .method(data.method.ifBlank { "PUT" }, body).build()
        // execute runs synchronously, and use closes the response even when check throws.
        http.newCall(req).execute().use { res -> check(res.isSuccessful) { "upload" } }
        return data.key
    }

    override suspend fun register(orderId: Long, record: OrderCallRecord, ossKey: String) {
        val res = orderApi.registerCallRecording(
            orderId,
            RegisterOrderCallRecordingRequest(
                record.callSessionId,
                record.chatSessionId,
                record.mode,
                ossKey,
                record.bytes,
                iso(record.startedAtEpochMs),
                iso(record.endedAtEpochMs),
            ),
        )
        check(res.code == 0) { "register" }
    }

    /**
     * For example, 0 gives "1970-01-01T00:00Z", because zero seconds are omitted.
     */
    private fun iso(epochMs: Long): String =
        OffsetDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneOffset.UTC).toString()

    /** 直接从文件流式写出的请求体，不带 Content-Type。 */
    private fun fileBody(file: File): RequestBody = object : RequestBody() {
        // The file length is read when the request is sent.
        override fun contentLength(): Long = file.length()

        override fun writeTo(sink: BufferedSink) {
            file.source().use { sink.writeAll(it) }
        }

        // Returning null adds no Content-Type from the body.
        override fun contentType(): MediaType? = null
    }
}
