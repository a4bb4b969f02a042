/*
 * Disposing stops the handle and passes it a finisher built from the stored record store, call
 * context, start time, sync queue and record file.
 */
package com.rennolix.app.feature.chat

import androidx.compose.runtime.DisposableEffectResult

import java.io.File

class OrderCallRecordingDisposal(
    private val handle: OrderCallCaptureHandle,
    private val store: OrderCallRecordStore,
    private val orderCall: OrderCallContext,
    private val startedAt: Long,
    private val sync: OrderCallRecordingSync,
    private val recordFile: File,
) : DisposableEffectResult {

    override fun dispose() {
        handle.stop(OrderCallRecordingFinisher(store, orderCall, startedAt, sync, recordFile))
    }
}
