/*
 * Turns a picked image URI into avatar JPEG bytes on the IO dispatcher. The URI is opened up to
 * three times through openSafely: once for bounds only, once for a subsampled decode, and once for
 * EXIF orientation. It then scales and rotates with one Matrix and compresses the result. An
 * unreadable stream, empty bounds, a failed decode or empty output all become InvalidAvatarImage,
 * while a failed EXIF read falls back to no rotation.
 */
package com.rennolix.app.feature.profile

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 头像长边上限（像素）。 */
private const val AVATAR_MAX_EDGE = 1080

/** 头像 JPEG 质量。 */
private const val AVATAR_JPEG_QUALITY = 88

/**
 * 读取所选图片，按 EXIF 方向摆正，长边缩到 [AVATAR_MAX_EDGE] 以内，转成 JPEG 字节。
 * 读不出或不是图片时抛 [InvalidAvatarImage]。
 */
suspend fun ContentResolver.avatarJpeg(uri: Uri): ByteArray = withContext(Dispatchers.IO) {
    // 先只读尺寸，算出采样率，避免把大图整张解进内存
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    openSafely(uri) { BitmapFactory.decodeStream(it, null, bounds) }
    // Data that is not an image leaves the bounds non-positive, so it is rejected before the full
    // decode.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw InvalidAvatarImage()
    var sample = 1
    // Doubles the power-of-two sample while the halved long edge still reaches 1080. For a 4000 px
    // edge, 4000/2 = 2000 gives sample 2, then 4000/4 = 1000 stops the loop, so the decoded edge
    // is about 2000.
    while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= AVATAR_MAX_EDGE) sample *= 2
    val decoded = openSafely(uri) {
        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
    } ?: throw InvalidAvatarImage()

    // runCatching keeps any EXIF failure, including InvalidAvatarImage thrown by openSafely, from
    // aborting; rotation then defaults to 0.
    val rotation = runCatching {
        openSafely(uri) { ExifInterface(it).rotationDegrees() }
    }.getOrDefault(0)
    val longEdge = maxOf(decoded.width, decoded.height)
    // Continuing the example, a 2000 px decoded edge gives a scale of 1080/2000 = 0.54. An edge of
    // 1080 or less keeps 1f, so with no rotation the bitmap is reused as is.
    val scale = if (longEdge > AVATAR_MAX_EDGE) AVATAR_MAX_EDGE.toFloat() / longEdge else 1f
    val upright = if (rotation != 0 || scale != 1f) {
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postRotate(rotation.toFloat())
        }
        Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
    } else {
        decoded
    }
    try {
        ByteArrayOutputStream().use { out ->
            if (!upright.compress(Bitmap.CompressFormat.JPEG, AVATAR_JPEG_QUALITY, out)) throw InvalidAvatarImage()
            out.toByteArray().takeIf { it.isNotEmpty() } ?: throw InvalidAvatarImage()
        }
    } finally {
        // upright is the same object as decoded when no transform ran, so it is recycled only when
        // it is a separate bitmap.
        if (upright !== decoded) upright.recycle()
        decoded.recycle()
    }
}

/** 打开 uri 读一次；打不开（权限、文件已删）一律当作无效图片。 */
private inline fun <T> ContentResolver.openSafely(uri: Uri, read: (java.io.InputStream) -> T): T {
    val stream = try {
        openInputStream(uri)
    } catch (e: Exception) {
        throw InvalidAvatarImage()
    } ?: throw InvalidAvatarImage()
    return stream.use(read)
}

private fun ExifInterface.rotationDegrees(): Int =
    when (getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
