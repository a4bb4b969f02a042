// Part of the backend stand-in (see BackendStub): the support group card the app shows on the
// feedback page, the group's QR image, and the feedback users send. The QR image lies on the https
// file host, MediaHost (the app takes only https images for it).
package com.rennolix.stub

import java.io.ByteArrayOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Support(private val backend: BackendStub) {
    class Feedback(val userId: Long, val content: String, val contact: String?, val createdAt: Long)

    /** Whether the group takes new members; when closed the app shows no QR code or WeChat ID. */
    @Volatile var groupEnabled = true
    @Volatile var groupName = "Rennolix 用户交流群"
    @Volatile var wechatId: String? = "rennolix_helper"
    /** The QR image the group's owner uploaded (a PNG). */
    @Volatile var qrImage: ByteArray = qrPng()

    val feedback = CopyOnWriteArrayList<Feedback>()

    /** The QR image's https URL on the file host. */
    val qrUrl: String get() = MediaHost.url("support/wechat-group-qr.png")

    fun register() {
        MediaHost.serve("support/", "image/png") { name -> qrImage.takeIf { name == "wechat-group-qr.png" } }

        backend.route("GET", "support/wechat-group-card", authed = false) {
            buildJsonObject {
                put("groupEnabled", groupEnabled)
                put("groupName", groupName)
                put("title", groupName)
                if (groupEnabled) {
                    put("qrCodeUrl", qrUrl)
                    put("wechatId", wechatId)
                }
            }
        }
        backend.route("POST", "feedback") { call ->
            val content = call.body.string("content")?.trim().orEmpty()
            val contact = call.body.string("contact")?.trim()?.takeIf { it.isNotEmpty() }
            if (content.isEmpty()) BackendStub.fail(1001, "请填写反馈内容")
            if (content.length > 1000) BackendStub.fail(1001, "反馈内容不能超过 1000 字")
            if ((contact?.length ?: 0) > 64) BackendStub.fail(1001, "联系方式不能超过 64 字")
            feedback += Feedback(call.user(), content, contact, System.currentTimeMillis())
            null
        }
    }

    companion object {
        /** A 21×21-module code-like picture (finder squares and a fixed pattern), 8 px a module, as PNG. */
        fun qrPng(): ByteArray {
            val modules = 21
            val scale = 8
            val size = modules * scale
            fun dark(x: Int, y: Int): Boolean {
                for ((fx, fy) in listOf(0 to 0, 14 to 0, 0 to 14)) {
                    val dx = x - fx
                    val dy = y - fy
                    if (dx in 0..6 && dy in 0..6) return dx == 0 || dy == 0 || dx == 6 || dy == 6 || (dx in 2..4 && dy in 2..4)
                }
                return (x * 7 + y * 13 + x * y) % 3 == 0
            }
            val raw = ByteArrayOutputStream()
            for (py in 0 until size) {
                raw.write(0)
                for (px in 0 until size) raw.write(if (dark(px / scale, py / scale)) 0 else 255)
            }
            val out = ByteArrayOutputStream()
            fun chunk(type: String, data: ByteArray) {
                val body = type.toByteArray() + data
                out.write(java.nio.ByteBuffer.allocate(4).putInt(data.size).array())
                out.write(body)
                out.write(java.nio.ByteBuffer.allocate(4).putInt(CRC32().apply { update(body) }.value.toInt()).array())
            }
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk("IHDR", java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(0).put(0).put(0).put(0).array())
            chunk("IDAT", ByteArrayOutputStream().also { z -> DeflaterOutputStream(z).use { it.write(raw.toByteArray()) } }.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }
    }
}
