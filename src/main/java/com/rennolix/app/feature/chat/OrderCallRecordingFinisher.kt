/*
 * Callback that receives the file a stopped recording produced, which may be null. A non-empty
 * file is finished into a record, stamped with the start time and the current time, then queued
 * for sync.
 */
package com.rennolix.app.feature.chat

import java.io.File

/** Stores and queues a finished recording, or removes the empty recording file. */
internal class OrderCallRecordingFinisher(
    private val store: OrderCallRecordStore,
    private val orderCall: OrderCallContext,
    private val startedAt: Long,
    private val sync: OrderCallRecordingSync,
    private val recordFile: File,
) : (File?) -> Unit {

    override fun invoke(file: File?) {
        // A null or zero-length result deletes recordFile instead, but only when that file exists
        // and is empty.
        if (file != null && file.length() > 0L) {
            val record = store.finish(orderCall, file, startedAt, System.currentTimeMillis())
            sync.enqueue(record)
        } else if (recordFile.exists() && recordFile.length() == 0L) {
            recordFile.delete()
        }
    }
}
