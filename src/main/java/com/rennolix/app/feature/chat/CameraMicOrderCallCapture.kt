/*
 * Starts an order call capture after a readiness check. When something is missing, it reports that
 * event at once and returns a handle that finishes with null. Otherwise it starts a dedicated
 * handler thread and opens the session there with the application context, returning the session
 * as the handle.
 */
package com.rennolix.app.feature.chat

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import java.io.File

class CameraMicOrderCallCapture : OrderCallCapture {
    override fun start(
        context: Context,
        mode: CallMode,
        output: File,
        onEvent: (OrderCallCaptureEvent) -> Unit
    ): OrderCallCaptureHandle {
        OrderCallCaptureReadiness.check(context, mode)?.let { missing ->
            if (output.exists() && output.length() == 0L) output.delete()
            onEvent(missing)
            return OrderCallCaptureHandle { finished -> finished(null) }
        }
        val thread = HandlerThread("order-call-capture").also { it.start() }
        val handler = Handler(thread.looper)
        val capture = CameraCaptureSession(thread, handler, mode, output, onEvent)
        handler.post {
            val appContext = context.applicationContext
            capture.open(appContext)
        }
        return capture
    }
}
