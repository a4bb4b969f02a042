// Part of the backend stand-in (see BackendStub): files the app uploads (listing covers, order
// evidence photos), kept in memory and served back under the stand-in's base URL.
package com.rennolix.stub

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class Uploads(private val backend: BackendStub) {
    class File(val bytes: ByteArray, val type: String) {
        /** How often a client fetched it. */
        val fetches = AtomicInteger()
    }

    /** Stored files by path below uploads/, e.g. "covers/1b2c….png". */
    val files = ConcurrentHashMap<String, File>()

    /** Stores an image under [folder] and gives its path below uploads/. */
    fun store(folder: String, bytes: ByteArray, type: String): String {
        val path = "$folder/${UUID.randomUUID()}.${if (type == "image/png") "png" else "jpg"}"
        files[path] = File(bytes, type)
        return path
    }

    fun url(path: String): String = backend.baseUrl + "uploads/" + path

    /** The stored path behind a URL this stand-in gave out, or null. */
    fun pathOf(url: String?): String? = url?.removePrefix(backend.baseUrl + "uploads/")?.takeIf { it != url && files.containsKey(it) }

    fun register() {
        backend.respond("GET", "uploads/{folder}/{name}", authed = false) { call ->
            val file = files[call.param("folder") + "/" + call.param("name")] ?: return@respond MockResponse().setResponseCode(404)
            file.fetches.incrementAndGet()
            MockResponse().setHeader("Content-Type", file.type).setBody(Buffer().write(file.bytes))
        }
    }

    companion object {
        const val MAX_BYTES = 5 * 1024 * 1024
        const val MAX_PIXELS = 15_000_000L
        const val IMAGE_RULE = "照片须为不超过 5 MB 的有效 PNG 或 JPEG，像素总数不能超过 1500 万"

        /** Width and height of a PNG or JPEG, or null when the bytes are neither. */
        fun imageSize(b: ByteArray): Pair<Int, Int>? {
            fun u16(i: Int) = (b[i].toInt() and 0xFF shl 8) or (b[i + 1].toInt() and 0xFF)
            if (b.size > 24 && b[0] == 0x89.toByte() && String(b, 1, 3) == "PNG") {
                return (u16(16) shl 16 or u16(18)) to (u16(20) shl 16 or u16(22))
            }
            if (b.size > 4 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte()) {
                var i = 2
                while (i + 9 < b.size && b[i] == 0xFF.toByte()) {
                    val marker = b[i + 1].toInt() and 0xFF
                    if (marker in 0xC0..0xCF && marker !in setOf(0xC4, 0xC8, 0xCC)) return u16(i + 7) to u16(i + 5)
                    i += 2 + u16(i + 2)
                }
            }
            return null
        }

        /** The image type of [bytes] when they are a PNG or JPEG within the upload rule, else a 1001. */
        fun checkImage(bytes: ByteArray): String {
            val size = imageSize(bytes)
            if (size == null || bytes.size > MAX_BYTES || size.first <= 0 || size.second <= 0 ||
                size.first.toLong() * size.second > MAX_PIXELS) BackendStub.fail(1001, IMAGE_RULE)
            return if (bytes[0] == 0x89.toByte()) "image/png" else "image/jpeg"
        }
    }
}

/** The bytes of the multipart part named [name] (a file field), or a 1001 when there is none. */
fun Call.filePart(name: String = "file"): ByteArray {
    val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
        ?: BackendStub.fail(1001, "缺少文件")
    MultipartReader(request.body.clone(), boundary).use { reader ->
        while (true) {
            val part = reader.nextPart() ?: break
            if (part.headers["Content-Disposition"]?.contains("name=\"$name\"") == true) return part.body.readByteArray()
        }
    }
    BackendStub.fail(1001, "缺少文件")
}
