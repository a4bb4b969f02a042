// Part of the backend stand-in (see BackendStub): the group chat of each listed activity. It keeps
// the messages (with mentions and quoted replies), pages them, finds a message's surroundings,
// lists and searches the members (everyone who has posted), answers a member's profile with the
// friend relationship, and records how far each member has read the mentions of them.
package com.rennolix.stub

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class ActivityChats(private val backend: BackendStub) {
    class Mention(val userId: Long, val start: Int, val end: Int)

    class Message(
        val id: Long,
        val publicId: String,
        val sender: Long,
        val content: String,
        val type: String = "USER",
        val mentions: List<Mention> = emptyList(),
        val replyTo: Long? = null,
        val createdAt: OffsetDateTime = OffsetDateTime.now(ZoneOffset.ofHours(8)),
    )

    val messages = CopyOnWriteArrayList<Message>()

    /** How far (a message id) each member has read the mentions of them, by activity and user. */
    val readThrough = ConcurrentHashMap<Pair<String, Long>, Long>()
    private val nextId = AtomicLong(0)

    /** A message as a member (or the platform, for SYSTEM) would have posted it. */
    fun post(publicId: String, sender: Long, content: String, mentions: List<Mention> = emptyList(), replyTo: Long? = null, type: String = "USER"): Message =
        Message(nextId.incrementAndGet(), publicId, sender, content, type, mentions, replyTo).also { messages += it }

    fun room(publicId: String): List<Message> = messages.filter { it.publicId == publicId }

    /** Members: everyone who has posted in the room, newest member id first. */
    fun members(publicId: String): List<Long> =
        room(publicId).filter { it.type == "USER" }.map { it.sender }.distinct().sortedDescending()

    /** Refuses a friend request from the group chat unless both are members and the sender has posted. */
    fun checkFriendSource(from: Long, to: Long, publicId: String?) {
        val members = publicId?.let(::members).orEmpty()
        if (to !in members) BackendStub.fail(1001, "对方不在本群")
        if (from !in members) BackendStub.fail(1001, "先在本群发送一条消息，即可添加对方为好友")
    }

    private fun activity(call: Call) = backend.activities.activity(call.param("publicId")) ?: BackendStub.fail(1001, "活动不存在")

    /** ACTIVE until the activity ends, then CLOSING for 48 hours, then CLOSED. */
    private fun status(activity: Activities.Activity): Pair<String, OffsetDateTime?> {
        val end = activity.endAt ?: return "ACTIVE" to null
        val dissolve = end.plusHours(48)
        val now = OffsetDateTime.now(ZoneOffset.ofHours(8))
        return when {
            now.isAfter(dissolve) -> "CLOSED" to dissolve
            now.isAfter(end) -> "CLOSING" to dissolve
            else -> "ACTIVE" to dissolve
        }
    }

    private fun account(id: Long) = backend.accounts.accounts[id]

    private fun messageJson(m: Message): JsonObject {
        val sender = account(m.sender)
        val reply = m.replyTo?.let { id -> messages.firstOrNull { it.id == id } }
        return buildJsonObject {
            put("id", m.id)
            put("senderUserId", m.sender)
            put("senderAccount", sender?.rennolixId)
            put("senderNickname", sender?.nickname)
            put("senderAvatarUrl", sender?.avatarUrl)
            put("messageType", m.type)
            put("content", m.content)
            put("createdAt", m.createdAt.toString())
            put("mentions", JsonArray(m.mentions.map { buildJsonObject { put("userId", it.userId); put("start", it.start); put("end", it.end) } }))
            if (m.replyTo != null) {
                put("reply", buildJsonObject {
                    put("messageId", m.replyTo)
                    put("senderNickname", reply?.let { account(it.sender)?.nickname })
                    put("preview", reply?.content?.take(60))
                    put("available", reply != null)
                })
            }
        }
    }

    private fun roomJson(activity: Activities.Activity, shown: List<Message>): JsonObject {
        val (status, dissolveAt) = status(activity)
        return buildJsonObject {
            put("roomStatus", status)
            put("dissolveAt", dissolveAt?.toString())
            put("messages", JsonArray(if (status == "CLOSED") emptyList() else shown.map(::messageJson)))
        }
    }

    private fun participantJson(id: Long) = buildJsonObject {
        val account = account(id)
        put("userId", id)
        put("nickname", account?.nickname ?: "用户$id")
        put("avatarUrl", account?.avatarUrl)
        put("publicId", account?.rennolixId ?: id.toString())
    }

    fun register() {
        backend.route("GET", "activities/{publicId}/chat/messages") { call ->
            call.user()
            val activity = activity(call)
            val limit = call.query("limit")?.toIntOrNull() ?: 50
            if (limit !in 1..50) BackendStub.fail(1001, "分页参数无效")
            val before = call.query("beforeId")?.toLongOrNull() ?: Long.MAX_VALUE
            roomJson(activity, room(activity.publicId).filter { it.id < before }.takeLast(limit))
        }
        backend.route("POST", "activities/{publicId}/chat/messages") { call ->
            val user = call.user()
            val activity = activity(call)
            if (status(activity).first == "CLOSED") BackendStub.fail(1001, "群聊已解散")
            val content = call.body.string("content")?.trim().orEmpty()
            if (content.isEmpty()) BackendStub.fail(1001, "消息不能为空")
            if (content.length > 500) BackendStub.fail(1001, "单条消息最多 500 个字符")
            val mentions = (call.body["mentions"] as? JsonArray).orEmpty().map { element ->
                val m = element.jsonObject
                Mention(
                    (m["userId"] as? JsonPrimitive)?.longOrNull ?: 0,
                    (m["start"] as? JsonPrimitive)?.intOrNull ?: -1,
                    (m["end"] as? JsonPrimitive)?.intOrNull ?: -1,
                )
            }
            if (mentions.size > 20) BackendStub.fail(1001, "单条消息最多提及 20 次")
            val members = members(activity.publicId)
            mentions.forEach { m ->
                if (m.userId !in members) BackendStub.fail(1001, "只能提及本群成员")
                if (m.start < 0 || m.end > content.length || m.start >= m.end) BackendStub.fail(1001, "提及位置无效")
            }
            val replyTo = (call.body["replyToMessageId"] as? JsonPrimitive)?.longOrNull
            if (replyTo != null && room(activity.publicId).none { it.id == replyTo }) BackendStub.fail(1001, "引用的消息不存在")
            messageJson(post(activity.publicId, user, content, mentions, replyTo))
        }
        backend.route("GET", "activities/{publicId}/chat/messages/{messageId}/context") { call ->
            call.user()
            val activity = activity(call)
            val all = room(activity.publicId)
            val at = all.indexOfFirst { it.id == call.param("messageId").toLongOrNull() }
            if (at < 0) BackendStub.fail(1001, "原消息不可用")
            roomJson(activity, all.subList(maxOf(0, at - 20), minOf(all.size, at + 21)))
        }
        backend.route("GET", "activities/{publicId}/chat/participants") { call ->
            val user = call.user()
            val activity = activity(call)
            val limit = call.query("limit")?.toIntOrNull() ?: 10
            if (limit !in 1..20) BackendStub.fail(1001, "分页参数无效")
            val q = call.query("q").orEmpty().trim()
            val before = call.query("beforeId")?.toLongOrNull() ?: Long.MAX_VALUE
            val found = members(activity.publicId).filter { id ->
                val account = account(id)
                id != user && id < before &&
                    (account?.nickname.orEmpty().contains(q, ignoreCase = true) || account?.rennolixId.orEmpty().contains(q, ignoreCase = true))
            }
            val shown = found.take(limit)
            buildJsonObject {
                put("participants", JsonArray(shown.map(::participantJson)))
                put("nextBeforeId", if (found.size > limit) shown.last() else null)
            }
        }
        backend.route("GET", "activities/{publicId}/chat/participants/{userId}") { call ->
            val user = call.user()
            val activity = activity(call)
            val id = call.param("userId").toLongOrNull() ?: 0
            val members = members(activity.publicId)
            if (id != user && id !in members) BackendStub.fail(1001, "对方不在本群")
            val relationship = backend.activityFriendRequests.relationship(user, id)
            JsonObject(participantJson(id) + buildJsonObject {
                put("relationship", relationship)
                put("canRequestFriend", relationship == "NONE" && user in members)
                put("requiresOwnMessage", relationship == "NONE" && user !in members)
            })
        }
        backend.route("PUT", "activities/{publicId}/chat/mentions/read") { call ->
            val user = call.user()
            val activity = activity(call)
            val through = (call.body["throughMessageId"] as? JsonPrimitive)?.longOrNull
                ?.takeIf { id -> room(activity.publicId).any { it.id == id } } ?: BackendStub.fail(1001, "消息不存在")
            readThrough.merge(activity.publicId to user, through, ::maxOf)
            null
        }
    }
}
