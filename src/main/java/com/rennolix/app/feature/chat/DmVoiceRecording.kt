package com.rennolix.app.feature.chat

import android.media.MediaRecorder
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/** Active recording that either returns a usable file or deletes its partial output. */
class DmVoiceRecording(private val recorder: MediaRecorder, private val output: File) {
    fun amplitude(): Int = try { recorder.maxAmplitude } catch (error: Exception) { 0 }

    fun stop(onFinished: (File?) -> Unit) {
        val result = try {
            recorder.stop()
            // An empty file counts as failure and is deleted, the same as a stop() exception.
            if (output.exists() && output.length() > 0) output else { if (output.exists()) output.delete(); null }
        } catch (error: RuntimeException) { if (output.exists()) output.delete(); null }
        release(); onFinished(result)
    }

    /** Stops like [stop] and hands back the file, or null when nothing usable was recorded. */
    suspend fun finish(): File? = suspendCoroutine { done -> stop { done.resume(it) } }

    /** Releases the recorder and deletes any partial output. */
    fun cancel() { release(); if (output.exists()) output.delete() }
    /**
     * Reset comes before release; each is wrapped separately, so a failure in one never skips the
     * other or throws.
     */
    private fun release() { runCatching { recorder.reset() }; runCatching { recorder.release() } }
}
