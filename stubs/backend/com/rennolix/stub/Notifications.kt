// Part of the backend stand-in (see BackendStub): each user's notifications, their paging, the
// read marks and the unread count.
package com.rennolix.stub

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Notifications(private val backend: BackendStub) {
    class Notification(
        val id: Long,
        val userId: Long,
        val type: String,
        val title: String,
        val body: String,
        val linkType: String?,
        val linkId: String?,
        val createdAt: Long,
    ) {
        val publicId: String = UUID.randomUUID().toString()
        var readAt: Long? = null
    }

    private val ids = AtomicLong(90_000)
    val all = CopyOnWriteArrayList<Notification>()

    /** Sends [userId] a notification (what the other parts of the server do when something happens). */
    fun notify(userId: Long, type: String, title: String, body: String = "", linkType: String? = null, linkId: String? = null): Notification =
        Notification(ids.incrementAndGet(), userId, type, title, body, linkType, linkId, System.currentTimeMillis()).also { all += it }

    fun of(userId: Long): List<Notification> = all.filter { it.userId == userId }

    fun register() {
        backend.route("GET", "notifications") { call ->
            // Newest first; ids grow with time, so they order equal timestamps too.
            call.page(of(call.user()).sortedByDescending { it.id }, defaultSize = 20) { n ->
                buildJsonObject {
                    put("id", n.id)
                    put("publicId", n.publicId)
                    put("type", n.type)
                    put("title", n.title)
                    put("body", n.body)
                    put("linkType", n.linkType)
                    put("linkId", n.linkId)
                    put("read", n.readAt != null)
                    put("readAt", n.readAt?.let(Accounts::isoTime))
                    put("createdAt", Accounts.isoTime(n.createdAt))
                }
            }
        }
        backend.route("GET", "notifications/unread-count") { call ->
            buildJsonObject { put("count", of(call.user()).count { it.readAt == null }) }
        }
        backend.route("POST", "notifications/{id}/read") { call ->
            val id = call.param("id").toLongOrNull()
            val n = all.firstOrNull { it.id == id && it.userId == call.user() } ?: BackendStub.fail(1001, "消息不存在")
            if (n.readAt == null) n.readAt = System.currentTimeMillis()
            null
        }
        backend.route("POST", "notifications/read-all") { call ->
            val now = System.currentTimeMillis()
            of(call.user()).filter { it.readAt == null }.forEach { it.readAt = now }
            null
        }
    }
}
