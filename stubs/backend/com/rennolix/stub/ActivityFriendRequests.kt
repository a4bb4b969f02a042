// Part of the backend stand-in (see BackendStub): friend requests, as far as an activity's group
// chat needs them. It serves only the request sent from a member's profile in the group chat
// (POST friends/requests with source GROUP_CHAT) and answers the relationship between two users;
// the rest of friends (lists, incoming requests, accepting, shares) belongs to the friends
// stand-in.
package com.rennolix.stub

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

class ActivityFriendRequests(private val backend: BackendStub) {
    class Request(
        val id: Long,
        val from: Long,
        val to: Long,
        val source: String,
        val activityPublicId: String?,
        val message: String?,
        var status: String = "PENDING",
        val createdAt: OffsetDateTime = OffsetDateTime.now(ZoneOffset.ofHours(8)),
    )

    val requests = CopyOnWriteArrayList<Request>()
    private val nextId = AtomicLong(0)

    /** SELF, FRIENDS, OUTGOING_PENDING, INCOMING_PENDING or NONE, as [me] sees [other]. */
    fun relationship(me: Long, other: Long): String = when {
        me == other -> "SELF"
        requests.any { it.status == "ACCEPTED" && setOf(it.from, it.to) == setOf(me, other) } -> "FRIENDS"
        requests.any { it.status == "PENDING" && it.from == me && it.to == other } -> "OUTGOING_PENDING"
        requests.any { it.status == "PENDING" && it.from == other && it.to == me } -> "INCOMING_PENDING"
        else -> "NONE"
    }

    fun register() {
        backend.route("POST", "friends/requests") { call ->
            val user = call.user()
            val target = (call.body["targetUserId"] as? JsonPrimitive)?.longOrNull?.let { backend.accounts.accounts[it] }
                ?: BackendStub.fail(1001, "用户不存在")
            val source = call.body.string("source")
            if (source != "GROUP_CHAT") BackendStub.fail(1001, "不支持的添加方式")
            when (relationship(user, target.id)) {
                "SELF" -> BackendStub.fail(1001, "不能添加自己为好友")
                "FRIENDS" -> BackendStub.fail(2007, "你们已经是好友")
                "OUTGOING_PENDING" -> BackendStub.fail(2008, "好友申请已发送，请等待对方确认")
            }
            val publicId = call.body.string("activityPublicId")
            backend.activityChats.checkFriendSource(user, target.id, publicId)
            val request = Request(nextId.incrementAndGet(), user, target.id, source, publicId, call.body.string("message"))
            requests += request
            val me = backend.accounts.accounts.getValue(user)
            buildJsonObject {
                put("id", request.id)
                put("fromUserId", user)
                put("nickname", me.nickname)
                put("avatarUrl", me.avatarUrl)
                put("rennolixId", me.rennolixId)
                put("source", source)
                put("message", request.message)
                put("status", request.status)
                put("createdAt", request.createdAt.toString())
            }
        }
    }
}
