/*
 * Uploads a content URI as an agent attachment on Dispatchers.IO. It reads the display name, maps
 * the file extension to a MIME type, and reads the bytes under a size cap. It then asks the API
 * for an upload target, sends the bytes there with that target's method and headers, and confirms
 * the upload with complete. If sending or confirming fails, it tries to delete the created
 * attachment and then rethrows the original error.
 */
package com.rennolix.app.feature.agent

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import com.rennolix.app.core.network.AgentAttachment
import com.rennolix.app.core.network.AgentAttachmentApi
import com.rennolix.app.core.network.AgentAttachmentUploadRequest
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

object AgentAttachmentUploader {
    /**
     * One client, built once and reused by every upload.
     */
    private val uploadClient = OkHttpClient.Builder().build()
    suspend fun upload(resolver: ContentResolver, uri: Uri, api: AgentAttachmentApi): AgentAttachment = withContext(Dispatchers.IO) {
        var name = "attachment"; resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) name = it.getString(0) ?: name }
        val ext = name.substringAfterLast('.', "").lowercase()
        // A name with no dot yields an empty extension and fails here, so only these four types
        // can be uploaded.
        val mime = when (ext) { "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"; "webp" -> "image/webp"; "pdf" -> "application/pdf"; else -> error("仅支持 JPEG、PNG、WebP 图片和 PDF") }
        // The cap is 20 MiB (20,971,520 bytes) for PDFs and 10 MiB (10,485,760 bytes) for images.
        val limit = if (mime == "application/pdf") 20 * 1024 * 1024 else 10 * 1024 * 1024
        // 最多读到 limit + 1 字节，用于判断是否超限
        val bytes = resolver.openInputStream(uri)?.use { input ->
            ByteArrayOutputStream().also { out ->
                val buf = ByteArray(8192)
                while (out.size() <= limit) {
                    // Each read asks for at most the bytes still allowed, so the buffer never
                    // grows past limit + 1. For a 12 MB image the loop stops at 10,485,761 bytes.
                    val read = input.read(buf, 0, minOf(buf.size, limit + 1 - out.size()))
                    if (read < 0) break
                    out.write(buf, 0, read)
                }
            }.toByteArray()
        } ?: error("无法读取附件")
        // An empty stream and an over-cap read are both rejected here, before any server call.
        require(bytes.isNotEmpty() && bytes.size <= limit) { if (mime == "application/pdf") "PDF 最大 20 MiB" else "图片最大 10 MiB" }
        val create = api.create(AgentAttachmentUploadRequest(name, mime, bytes.size))
        // A non-zero code or null data throws the server message; no attachment exists yet, so
        // nothing needs deleting.
        val target = create.data?.takeIf { create.code == 0 } ?: error(create.message.toString())
        try {
            val requestBuilder = Request.Builder().url(target.uploadUrl).method(target.method, bytes.toRequestBody(mime.toMediaType()))
            target.headers.forEach { requestBuilder.header(it.key, it.value) }
            uploadClient.newCall(requestBuilder.build()).execute().use { if (!it.isSuccessful) error("附件上传失败") }
            val complete = api.complete(target.id)
            complete.data?.takeIf { complete.code == 0 } ?: error(complete.message.toString())
        } catch (e: Exception) { runCatching { api.delete(target.id) }; throw e }
    }
}
