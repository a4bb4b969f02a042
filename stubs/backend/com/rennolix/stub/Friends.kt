// Part of the backend stand-in (see BackendStub): exact user search, friend requests between two
// accounts (sent, accepted or rejected), friendships with the direct chat they open, and the share
// links of a friend card.
package com.rennolix.stub

import java.security.SecureRandom
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Friends(private val backend: BackendStub, private val chat: Chat) {
    class Request(
        val id: Long, val from: Long, val to: Long, val source: String,
        val sharerId: Long? = null, val message: String? = null, var status: String = "PENDING",
        val createdAt: Long = System.currentTimeMillis(),
    )

    /** One side of a friendship: [userId] is [owner]'s friend, added through [source]. */
    class Friendship(val owner: Long, val userId: Long, val source: String, val sharerId: Long?)

    class Share(val token: String, val subjectId: Long, val ownerId: Long, val expiresAt: Long)

    private val random = SecureRandom()
    private val nextId = AtomicLong(500)
    val requests = mutableListOf<Request>()
    val friendships = mutableListOf<Friendship>()
    val shares = HashMap<String, Share>()

    fun areFriends(a: Long, b: Long): Boolean = synchronized(this) { friendships.any { it.owner == a && it.userId == b } }

    private fun account(id: Long?) = id?.let { backend.accounts.accounts[it] }

    private fun name(id: Long?): String = account(id)?.nickname.orEmpty()

    private fun attribution(source: String, sharerId: Long?): String = when (source) {
        "SEARCH_PHONE" -> "通过手机号搜索添加"
        "SEARCH_ACCOUNT" -> "通过账号搜索添加"
        "SHARE" -> "通过${name(sharerId)}的名片分享"
        "ACTIVITY" -> "通过活动群聊添加"
        else -> ""
    }

    private fun json(request: Request): JsonObject {
        val from = account(request.from)
        return buildJsonObject {
            put("id", request.id)
            put("fromUserId", request.from)
            put("nickname", from?.nickname)
            put("avatarUrl", from?.avatarUrl)
            put("rennolixId", from?.rennolixId)
            put("source", request.source)
            put("sharerUserId", request.sharerId)
            put("sharerName", request.sharerId?.let(::name))
            put("attributionText", attribution(request.source, request.sharerId))
            put("message", request.message)
            put("status", request.status)
            put("createdAt", java.time.Instant.ofEpochMilli(request.createdAt).toString())
        }
    }

    private fun card(share: Share): JsonObject = buildJsonObject {
        put("token", share.token)
        put("link", "rennolix://friend/share/${share.token}")
        put("subjectUserId", share.subjectId)
        put("subjectName", name(share.subjectId))
        put("subjectRennolixId", account(share.subjectId)?.rennolixId)
        put("subjectAvatarUrl", account(share.subjectId)?.avatarUrl)
        put("ownerUserId", share.ownerId)
        put("ownerName", name(share.ownerId))
        put("expiresAt", java.time.Instant.ofEpochMilli(share.expiresAt).toString())
    }

    /** A live share link, or the request fails as an expired or unknown one would. */
    private fun share(token: String?): Share = synchronized(this) { shares[token] }
        ?.takeIf { it.expiresAt > System.currentTimeMillis() } ?: BackendStub.fail(1001, "名片链接已失效")

    private fun decide(call: Call, accept: Boolean): JsonObject {
        val user = call.user()
        val request = synchronized(this) {
            val request = requests.firstOrNull { it.id == call.param("id").toLongOrNull() } ?: BackendStub.fail(1001, "好友申请不存在")
            if (request.to != user) BackendStub.fail(1003, "没有操作权限")
            if (request.status != "PENDING") BackendStub.fail(1001, "该申请已处理")
            request.status = if (accept) "ACCEPTED" else "REJECTED"
            if (accept && !areFriends(request.from, request.to)) {
                friendships += Friendship(request.to, request.from, request.source, request.sharerId)
                friendships += Friendship(request.from, request.to, request.source, request.sharerId)
            }
            request
        }
        if (accept) chat.friendSession(request.from, request.to)
        return buildJsonObject { put("id", request.id); put("status", request.status) }
    }

    fun register() {
        backend.route("GET", "user/search") { call ->
            val user = call.user()
            val q = call.query("q")?.trim().orEmpty()
            if (q.isEmpty()) BackendStub.fail(1001, "请输入完整手机号或完整账号")
            val byPhone = backend.accounts.accounts.values.firstOrNull { it.phone == q }
            val hit = byPhone ?: backend.accounts.accounts.values.firstOrNull { it.rennolixId == q }
            if (hit == null || hit.id == user) return@route JsonNull
            buildJsonObject {
                put("userId", hit.id)
                put("nickname", hit.nickname)
                put("avatarUrl", hit.avatarUrl)
                put("rennolixId", hit.rennolixId)
                put("matchedBy", if (byPhone != null) "PHONE" else "ACCOUNT")
            }
        }
        backend.route("GET", "friends") { call ->
            val user = call.user()
            JsonArray(synchronized(this) { friendships.filter { it.owner == user } }.map { friend ->
                val account = account(friend.userId)
                buildJsonObject {
                    put("userId", friend.userId)
                    put("nickname", account?.nickname)
                    put("avatarUrl", account?.avatarUrl)
                    put("rennolixId", account?.rennolixId)
                    put("source", friend.source)
                    put("sharerUserId", friend.sharerId)
                    put("attributionText", attribution(friend.source, friend.sharerId))
                }
            })
        }
        backend.route("POST", "friends/requests") { call ->
            // Requests from an activity's group chat are ActivityFriendRequests' to check.
            if (call.body.string("source") == "GROUP_CHAT") throw Pass()
            val user = call.user()
            val target = call.body.long("targetUserId")?.let(::account) ?: BackendStub.fail(1001, "用户不存在")
            if (target.id == user) BackendStub.fail(1001, "不能添加自己为好友")
            if (areFriends(user, target.id)) BackendStub.fail(1001, "你们已经是好友")
            val query = call.body.string("query")
            val source = call.body.string("source")
            val sharer = when (source) {
                "SEARCH_PHONE" -> { if (query != target.phone) BackendStub.fail(1001, "搜索条件与用户不符"); null }
                "SEARCH_ACCOUNT" -> { if (query == null || query != target.rennolixId) BackendStub.fail(1001, "搜索条件与用户不符"); null }
                "SHARE" -> share(call.body.string("shareToken")).also {
                    if (it.subjectId != target.id) BackendStub.fail(1001, "名片与用户不符")
                }.ownerId
                else -> BackendStub.fail(1001, "不支持的添加来源")
            }
            val request = synchronized(this) {
                requests.firstOrNull { it.from == user && it.to == target.id && it.status == "PENDING" }
                    ?: Request(nextId.incrementAndGet(), user, target.id, source, sharer, call.body.string("message")).also { requests += it }
            }
            json(request)
        }
        backend.route("GET", "friends/requests/incoming") { call ->
            val user = call.user()
            JsonArray(synchronized(this) { requests.filter { it.to == user && it.status == "PENDING" } }.map(::json))
        }
        backend.route("POST", "friends/requests/{id}/accept") { call -> decide(call, accept = true) }
        backend.route("POST", "friends/requests/{id}/reject") { call -> decide(call, accept = false) }
        backend.route("POST", "friends/shares") { call ->
            val user = call.user()
            val subject = call.body.long("subjectUserId") ?: user
            if (subject != user && !areFriends(user, subject)) BackendStub.fail(1003, "只能分享自己或好友的名片")
            val token = (1..22).map { TOKEN_CHARS[random.nextInt(TOKEN_CHARS.length)] }.joinToString("")
            val share = Share(token, subject, user, System.currentTimeMillis() + SHARE_TTL_MS)
            synchronized(this) { shares[token] = share }
            card(share)
        }
        backend.route("GET", "friends/shares/{token}") { call ->
            call.user()
            card(share(call.param("token")))
        }
    }

    private companion object {
        const val TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-"
        const val SHARE_TTL_MS = 7 * 24 * 3600_000L
    }
}
