/*
 * Helpers for order-call recording. They decide whether a session records, check microphone and
 * camera grants, and map a stored mode string to a call mode. They also build sanitized folder and
 * file names, and a remembered sync object whose remote exists only when the Hilt entry point
 * resolves.
 */
package com.rennolix.app.feature.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import dagger.hilt.android.EntryPointAccessors

/** A session records only when it is an order chat with a concrete order. */
fun ChatSession.recordsOrderCall(): Boolean =
    source == SessionSource.ORDER && orderId != null

// 检查所需权限：音频恒需；视频模式另需相机。
fun hasOrderCallPermissions(context: Context, mode: CallMode): Boolean {
    val audio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
        PackageManager.PERMISSION_GRANTED
    val video = mode != CallMode.Video ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
        PackageManager.PERMISSION_GRANTED
    return audio && video
}

/**
 * Only the exact string "VIDEO" maps to video; any other value, including lowercase, falls back to
 * audio.
 */
fun OrderCallRecord.callMode(): CallMode = if (mode == "VIDEO") CallMode.Video else CallMode.Audio

/**
 * Example: orderId 42 gives "order-42"; a null, zero or negative id falls back to the sanitized
 * chat session id.
 */
fun orderCallFolder(orderId: Long?, chatSessionId: String): String =
    if (orderId != null && orderId > 0) "order-$orderId" else "session-${safeToken(chatSessionId)}"

/**
 * Example: "ab c" in video mode gives "ab_c.mp4"; audio mode uses .m4a instead.
 */
fun orderCallFileName(callSessionId: String, mode: CallMode = CallMode.Video): String =
    "${safeToken(callSessionId)}.${if (mode == CallMode.Video) "mp4" else "m4a"}"

// 仅保留字母、数字、'_'、'-'，其余替换为 '_'；结果为空白时用 "unknown"。
fun safeToken(raw: String): String =
    raw.map { if (it.isLetterOrDigit() || it == '_' || it == '-') it else '_' }.joinToString("").ifBlank { "unknown" }

@Composable
fun rememberOrderCallRecordingSync(store: OrderCallRecordStore): OrderCallRecordingSync {
    val context = LocalContext.current.applicationContext
    return remember(store) {
        // A failed entry-point lookup yields null rather than crashing, so the sync then saves
        // records as local-only.
        val graph = runCatching {
            EntryPointAccessors.fromApplication(context!!, OrderCallGraph::class.java)
        }.getOrNull()
        val orderCallRemote = graph?.let {
            CosOrderCallRemote(it.storageApi(), it.orderApi(), it.publicOkHttp())
        }
        OrderCallRecordingSync(store = store, remote = orderCallRemote)
    }
}
