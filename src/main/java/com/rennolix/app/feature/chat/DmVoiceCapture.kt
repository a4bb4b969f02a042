/*
 * Picks a fresh output file inside a per-session folder and starts a microphone recorder writing
 * AAC audio in an MPEG-4 container to it, handing the live recorder to DmVoiceRecording. Call
 * allocate first, then start with the returned file; a failed start yields null.
 */
package com.rennolix.app.feature.chat

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.util.UUID

/** Captures one .m4a voice recording into a per-session folder under [root]. */
class DmVoiceCapture(private val root: File) {
    fun allocate(sessionId: String): File = File(root, "session-${safeToken(sessionId)}").run {
        // Each call makes a new random file name, so repeated allocations for one session get
        // distinct files.
        mkdirs(); File(this, "${UUID.randomUUID()}.m4a")
    }

    /** Returns null without leaving a partial file when the recorder cannot start. */
    fun start(context: Context, output: File): DmVoiceRecording? {
        output.parentFile?.mkdirs()
        val recorder = runCatching {
            // Android 12 (S) and newer take a Context; older versions use the deprecated
            // no-argument constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context)
            else @Suppress("DEPRECATION") MediaRecorder()
        }.getOrNull() ?: return null
        // The setters run in the order MediaRecorder requires (source, format, encoder settings,
        // output file, prepare, start); an exception anywhere makes the whole result null.
        val started = runCatching {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            recorder.setAudioEncodingBitRate(96_000)
            recorder.setAudioSamplingRate(44_100)
            recorder.setOutputFile(output.absolutePath)
            recorder.prepare()
            recorder.start()
            DmVoiceRecording(recorder, output)
        }.getOrNull()
        // On failure the recorder is released and any file prepare may have created is removed.
        if (started == null) {
            runCatching { recorder.release() }
            if (output.exists()) output.delete()
        }
        return started
    }
}
