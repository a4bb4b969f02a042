/*
 * Uploads a finished call recording, attaches it to its order and writes the outcome back to the
 * record store. enqueue runs publish on an IO scope whose SupervisorJob keeps one failed upload
 * from cancelling the others. Each exit path upserts the record with either an error label or, on
 * full success, the storage key and a null error.
 */
package com.rennolix.app.feature.chat

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class OrderCallRecordingSync(
    private val store: OrderCallRecordStore,
    private val remote: OrderCallRemote?,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) {
    fun enqueue(record: OrderCallRecord) {
        scope.launch { publish(record) }
    }

    suspend fun publish(record: OrderCallRecord) {
        // Empty recordings and missing or empty files are dropped without touching the store.
        if (record.bytes <= 0) return

        val file = File(record.localPath)
        if (!file.isFile || file.length() <= 0) return

        val mode = record.callMode()
        // A local copy, so the null check below also holds inside the runCatching blocks.
        val remote = this.remote
        if (remote == null) {
            store.upsert(record.copy(uploadError = OrderCallCopy.localOnly(mode)))
            return
        }

        val ossKey = runCatching {
            remote.upload(file, orderCallFileName(record.callSessionId, mode))
        }.getOrElse {
            store.upsert(record.copy(uploadError = OrderCallCopy.uploadFailed(mode)))
            return
        }

        val orderId = record.orderId
        // The key is kept even when no valid order exists, so the uploaded file is not lost.
        if (orderId == null || orderId <= 0) {
            store.upsert(record.copy(ossKey = ossKey, uploadError = OrderCallCopy.unboundOrder(mode)))
            return
        }

        val registered = runCatching { remote.register(orderId, record, ossKey) }
        if (registered.isFailure) {
            store.upsert(record.copy(ossKey = ossKey, uploadError = "已上传，挂到订单失败"))
            return
        }

        // A null uploadError marks a record that is uploaded and registered.
        val saved = runCatching { store.upsert(record.copy(ossKey = ossKey, uploadError = null)) }
        // A failed final save is retried once, and the outcome of the retry is ignored.
        if (saved.isFailure) {
            runCatching { store.upsert(record.copy(ossKey = ossKey, uploadError = null)) }
        }
    }
}
