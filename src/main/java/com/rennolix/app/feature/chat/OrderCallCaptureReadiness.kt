/*
 * Checks before an order call whether capture can start. It returns a Failed event with a
 * mode-specific message, or null when ready. Video also needs a camera service that lists at least
 * one camera.
 */
package com.rennolix.app.feature.chat

import android.content.Context
import android.hardware.camera2.CameraManager

object OrderCallCaptureReadiness {
    fun check(context: Context, mode: CallMode): OrderCallCaptureEvent.Failed? {
        if (!hasOrderCallPermissions(context, mode)) {
            return OrderCallCaptureEvent.Failed(OrderCallCopy.permissionDenied(mode))
        }
        if (mode != CallMode.Video) return null
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as? CameraManager
            ?: return OrderCallCaptureEvent.Failed(OrderCallCopy.captureFailed(mode))
        // An exception from the camera query counts as no cameras, so it fails the same way.
        val ids = runCatching { manager.cameraIdList }.getOrDefault(emptyArray())
        return if (ids.isEmpty()) {
            OrderCallCaptureEvent.Failed(OrderCallCopy.captureFailed(mode))
        } else {
            null
        }
    }
}
