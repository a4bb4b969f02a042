/*
 * Keeps a JSON index of call records in index.json under a root folder and hands out per-call
 * recording file paths. allocate picks the path, and finish turns the written file into a record
 * and upserts it. Index reads and rewrites in upsert and all run under one lock, so one
 * read-modify-write cannot interleave with another.
 */
package com.rennolix.app.feature.chat

import java.io.File
import java.io.IOException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class OrderCallRecordStore(
    private val root: File,
) {
    private val indexFile = File(root, "index.json")
    private val lock = Any()
    /**
     * Unknown fields in the index are skipped when decoding, and null fields are written out
     * explicitly rather than omitted.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = true
    }

    fun allocate(context: OrderCallContext): File {
        val dir = File(root, orderCallFolder(context.orderId, context.chatSessionId))
        dir.mkdirs()
        return File(dir, orderCallFileName(context.callSessionId, context.mode))
    }

    /**
     * Any mode other than Video is stored as AUDIO; the size comes from file.length() at call
     * time, which is 0 for a missing file.
     */
    fun finish(context: OrderCallContext, file: File, startedAtEpochMs: Long, endedAtEpochMs: Long): OrderCallRecord {
        val record = OrderCallRecord(
            callSessionId = context.callSessionId,
            chatSessionId = context.chatSessionId,
            orderId = context.orderId,
            mode = if (context.mode == CallMode.Video) "VIDEO" else "AUDIO",
            startedAtEpochMs = startedAtEpochMs,
            endedAtEpochMs = endedAtEpochMs,
            localPath = file.absolutePath,
            bytes = file.length(),
        )
        upsert(record)
        return record
    }

    fun upsert(record: OrderCallRecord) = synchronized(lock) {
        // Replaces by callSessionId and moves the entry to the end: upserting a into [a, b] gives
        // [b, a].
        val next = read().filterNot { it.callSessionId == record.callSessionId } + record
        write(next)
    }

    fun all(): List<OrderCallRecord> = synchronized(lock) { read() }

    fun forOrder(orderId: Long): List<OrderCallRecord> = all().filter { it.orderId == orderId }

    fun forCall(callSessionId: String): OrderCallRecord? = all().firstOrNull { it.callSessionId == callSessionId }

    private fun read(): List<OrderCallRecord> {
        if (!indexFile.isFile) return emptyList()
        // An unreadable or malformed index is treated as empty.
        return runCatching {
            json.decodeFromString(ListSerializer(OrderCallRecord.serializer()), indexFile.readText())
        }.getOrDefault(emptyList())
    }

    private fun write(records: List<OrderCallRecord>) {
        root.mkdirs()
        val tmp = File(root, "index.json.tmp")
        // The full list goes to a temp file first, and a rename then swaps it in; a failed rename
        // throws IOException.
        tmp.writeText(json.encodeToString(ListSerializer(OrderCallRecord.serializer()), records))
        if (!tmp.renameTo(indexFile)) throw IOException("Could not replace ${indexFile.name}")
    }
}
