/*
 * Records an order call into a file with MediaRecorder, either audio only or audio plus video from
 * a camera. `open` runs on the handler thread and configures and prepares the recorder. For audio
 * it starts the recorder at once; for video it first opens a camera and starts the recorder once a
 * repeating request feeds the recorder surface. `open`, the camera callbacks and `stop` all run on
 * the same handler and share the recorder, camera, session and the `recording`/`closed`/`notified`
 * flags. `releaseLocked` tears everything down once and quits the thread, and every listener
 * callback is posted to the main looper.
 */
package com.rennolix.app.feature.chat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.MediaRecorder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.util.Size
import android.view.Surface
import androidx.core.content.ContextCompat
import java.io.File
import android.hardware.camera2.CameraCaptureSession as Camera2Session

/**
 * `thread` must be the looper thread behind `handler`; `releaseLocked` quits it, after which
 * `stop` reads the file directly instead of posting.
 */
internal class CameraCaptureSession(
    private val thread: HandlerThread,
    internal val handler: Handler,
    private val mode: CallMode,
    private val output: File,
    private val onEvent: (OrderCallCaptureEvent) -> Unit
) : OrderCallCaptureHandle {
    /**
     * Events and `stop` results are delivered through this main-thread handler, never on the
     * capture thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private var recorder: MediaRecorder? = null
    private var camera: CameraDevice? = null
    internal var captureSession: Camera2Session? = null
    /**
     * Set only after `media.start()` succeeds; `releaseLocked` uses it to decide whether
     * `MediaRecorder.stop` may be called.
     */
    internal var recording = false
    /**
     * Set by the first `releaseLocked`; camera callbacks arriving later close the device or
     * session they receive instead of keeping it.
     */
    internal var closed = false
    /**
     * Guarantees at most one of Started or Failed reaches `onEvent`.
     */
    private var notified = false

    fun open(context: Context) {
        try {
            output.parentFile?.mkdirs()
            val media = newRecorder(context)
            // MediaRecorder needs sources before the output format and encoders after it, so these
            // calls keep that order.
            media.setAudioSource(MediaRecorder.AudioSource.MIC)
            if (mode == CallMode.Video) media.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            media.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            media.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            if (mode == CallMode.Video) {
                val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                // Both this and `startVideoCapture` call `chooseCamera`, and they pick the same id
                // for the same camera list.
                val size = chooseSize(chooseCamera(manager), manager)
                media.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                media.setVideoSize(size.width, size.height)
                media.setVideoFrameRate(24)
                media.setVideoEncodingBitRate(1_200_000)
            }
            media.setAudioEncodingBitRate(96_000)
            media.setAudioSamplingRate(44_100)
            media.setOutputFile(output.absolutePath)
            // `prepare` must follow every setting; for video, the recorder surface read in
            // `startVideoCapture` is only usable after it.
            media.prepare()
            // Stored before starting, so `fail` or `stop` can still release it if start throws.
            recorder = media
            // Video recording starts once the camera session feeds the recorder surface
            if (mode == CallMode.Video) startVideoCapture(context, media) else {
                media.start()
                recording = true
                notifyStarted()
            }
        } catch (throwable: Throwable) {
            // Any exception, including the "no camera" error from `chooseCamera`, releases
            // everything, deletes the output and reports Failed.
            fail()
        }
    }

    /**
     * The lint suppression relies on the explicit CAMERA permission check below; a denied
     * permission goes to `fail` before `openCamera`.
     */
    @SuppressLint("MissingPermission")
    private fun startVideoCapture(context: Context, media: MediaRecorder) {
        try {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraId = chooseCamera(manager)
            val recorderSurface: Surface = media.surface
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                fail()
                return
            }
            manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
                override fun onOpened(device: CameraDevice) {
                    // `stop` may have run while `openCamera` was pending; the late device is
                    // closed here so it does not stay open.
                    if (closed) {
                        device.close()
                        return
                    }
                    camera = device
                    try {
                        val request: CaptureRequest.Builder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
                        // The recorder surface is the only target, so no preview stream is
                        // produced.
                        request.addTarget(recorderSurface)
                        device.createCaptureSession(listOf(recorderSurface), object : Camera2Session.StateCallback() {
                            override fun onConfigured(session: Camera2Session) {
                                if (closed) {
                                    session.close()
                                    return
                                }
                                captureSession = session
                                try {
                                    // Frames start flowing into the recorder surface, and the
                                    // recorder is started right after; a throw from either ends in
                                    // `fail`.
                                    session.setRepeatingRequest(request.build(), null, handler)
                                    media.start()
                                    recording = true
                                    notifyStarted()
                                } catch (throwable: Throwable) {
                                    fail()
                                }
                            }

                            override fun onConfigureFailed(session: Camera2Session) {
                                fail()
                            }
                        }, handler)
                    } catch (throwable: Throwable) {
                        fail()
                    }
                }

                override fun onDisconnected(device: CameraDevice) {
                    device.close()
                    // A disconnect before recording starts counts as a failure; afterwards only
                    // the device is closed and the recorder runs until `stop`.
                    if (!recording) fail()
                }

                override fun onError(device: CameraDevice, error: Int) {
                    device.close()
                    fail()
                }
            }, handler)
        } catch (throwable: Throwable) {
            fail()
        }
    }

    /**
     * Release is posted to the handler so it is ordered after `open` and the camera callbacks;
     * once the thread is gone, a non-empty file is returned as is.
     */
    override fun stop(onFinished: (File?) -> Unit) {
        if (!thread.isAlive) {
            main.post { onFinished(output.takeIf { it.exists() && it.length() > 0L }) }
            return
        }
        val posted = handler.post {
            val result = releaseLocked()
            main.post { onFinished(result) }
        }
        // `post` returns false when the looper is quitting, for example if it quit between the
        // `isAlive` check and this call.
        if (!posted) main.post { onFinished(output.takeIf { it.exists() && it.length() > 0L }) }
    }

    internal fun notifyStarted() {
        if (notified) return
        notified = true
        main.post { onEvent(OrderCallCaptureEvent.Started) }
    }

    /**
     * Deletes the output even if it holds data; if Started was already sent, no Failed event
     * follows.
     */
    internal fun fail() {
        releaseLocked()
        if (output.exists()) output.delete()
        if (!notified) {
            notified = true
            main.post { onEvent(OrderCallCaptureEvent.Failed(OrderCallCopy.captureFailed(mode))) }
        }
    }

    private fun releaseLocked(): File? {
        // Repeated calls return the non-empty file without touching anything else.
        if (closed) return output.takeIf { it.exists() && it.length() > 0L }
        closed = true
        val media = recorder.also { recorder = null }
        // `MediaRecorder.stop` throws a RuntimeException when nothing valid was recorded; the
        // partial file is then deleted and null returned.
        val result = if (recording && media != null) {
            try {
                media.stop()
                output.takeIf { it.exists() && it.length() > 0L }
            } catch (throwable: RuntimeException) {
                output.delete()
                null
            }
        } else {
            // Removes an empty file left when the recorder never started.
            if (output.exists() && output.length() == 0L) output.delete()
            null
        }
        // Each teardown step is wrapped on its own, so one failure does not skip the rest.
        try { media?.reset() } catch (e: Exception) {}
        try { media?.release() } catch (e: Exception) {}
        try { captureSession?.close() } catch (e: Exception) {}
        captureSession = null
        try { camera?.close() } catch (e: Exception) {}
        camera = null
        // `quitSafely` lets already queued messages run; `post` calls made after that return
        // false.
        thread.quitSafely()
        return result
    }

    /**
     * Prefers a front-facing lens, otherwise the first id; for example, ids ["0","1"] with "1"
     * facing front gives "1".
     */
    private fun chooseCamera(manager: CameraManager): String {
        val cameraIds = manager.cameraIdList
        if (cameraIds.isEmpty()) error("no camera")
        val selected = cameraIds.firstOrNull { id ->
            val facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
            facing == CameraCharacteristics.LENS_FACING_FRONT
        } ?: cameraIds.first()
        return selected
    }

    /**
     * Picks an exact 640x480 first, else the largest area within 1280x720 (from 1920x1080,
     * 1280x720 and 960x540 it picks 1280x720), else the first listed size; with no map it returns
     * 640x480.
     */
    private fun chooseSize(cameraId: String, manager: CameraManager): Size {
        val stream = manager.getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val sizes = stream?.getOutputSizes(MediaRecorder::class.java) ?: return Size(640, 480)
        return sizes.firstOrNull { it.width == 640 && it.height == 480 }
            ?: sizes.filter { it.width <= 1_280 && it.height <= 720 }
                .maxByOrNull { it.width * it.height }
            ?: sizes.first()
    }

    /**
     * On API 31 and later the recorder is built with the context.
     */
    private fun newRecorder(context: Context): MediaRecorder =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
}
