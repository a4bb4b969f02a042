/*
 * As a fun interface it can be given as a lambda, and stop passes its callback a File that may be
 * null.
 */
package com.rennolix.app.feature.chat

import java.io.File

/**
 * 采集句柄。
 */
fun interface OrderCallCaptureHandle {
    fun stop(onFinished: (File?) -> Unit)
}
