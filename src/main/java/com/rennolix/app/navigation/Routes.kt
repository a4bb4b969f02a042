/*
 * Holds the app's navigation route templates, with `{name}` placeholders, and the builder
 * functions that turn arguments into concrete routes. Builders pass free-text parts through
 * Uri.encode, so characters like `/`, `&` or `?` inside a value cannot split a path segment or a
 * query. Numeric ids are inserted as plain text. Each builder's literal path and parameter names
 * must match its template, or the route will not resolve.
 */
package com.rennolix.app.navigation

import android.net.Uri
import com.rennolix.app.feature.chat.ChatSession
import com.rennolix.app.feature.chat.SessionSource
import com.rennolix.app.feature.industry.IndustryBrowseFilter

/** 全局路由表。 */
object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val REALNAME = "realname"
    const val HOME = "home"
    const val CHAT = "chat"
    const val MARKET = "market"
    /**
     * Same base path as MARKET; marketSearch fills the keyword query.
     */
    const val MARKET_SEARCH = "market?keyword={keyword}"
    const val PROFILE = "profile"
    const val PROFILE_EDIT = "profile_edit"
    const val PROVIDER_ONBOARDING = "provider_onboarding?message={message}"
    const val WALLET = "wallet"
    const val LISTING = "listing/{id}"
    /**
     * Declares four query arguments, but agentChat, agentThread and newAgentChat each write only
     * one or two of them. The rest are left out of the built route.
     */
    const val AGENT_CHAT = "agent_chat?seed={seed}&thread={thread}&new={new}&topic={topic}"
    const val NOTIFICATIONS = "notifications"
    const val ACTIVITIES = "activities"
    const val ACTIVITIES_BY_CITY = "activities?city={city}"
    const val ACTIVITY_DETAIL = "activity_detail/{publicId}"
    const val ACTIVITY_FAVORITES = "activity_favorites"
    const val ACTIVITY_RECORDS = "activity_records"
    const val ACTIVITY_PUBLICATION = "activity_publication?city={city}&submissionId={submissionId}"
    const val ACTIVITY_PLACE = "activity_place/{id}"
    const val ACTIVITY_CHAT = "activity_chat/{publicId}?title={title}&messageId={messageId}"
    const val INDUSTRY = "industry"
    const val INDUSTRY_ENTERPRISE = "industry/enterprise"
    const val INDUSTRY_PREFERENCES = "industry/preferences"
    const val INDUSTRY_ITEM = "industry/items/{id}"
    const val INDUSTRY_ALL_OPPORTUNITIES =
        "industry/opportunities?section={section}&industry={industry}&topic={topic}&region={region}&following={following}"
    const val PUBLISH = "publish"
    const val PUBLISH_DEMAND = "publish_demand"
    const val ORDER = "order/{id}"
    const val ORDER_LIST = "orders"
    const val CALL_AUDIO = "audio"
    const val CALL_VIDEO = "video"
    /**
     * This is the default role in call(). It is the only role that still lets call() return a path
     * with no query.
     */
    const val CALL_ROLE_CALLER = "caller"
    const val CALL_ROLE_CALLEE = "callee"
    /**
     * The path holds the mode and the encoded peer name; the query arguments are filled only by
     * call().
     */
    const val CALL = "call/{mode}/{peerName}?sessionId={sessionId}&orderId={orderId}&callId={callId}&role={role}"
    const val DM = "dm/{sessionId}"
    const val ADD_FRIEND = "add_friend"
    const val FRIEND_SHARE = "friend_share/{token}"
    const val INCOMING_FRIEND_REQUESTS = "friend_requests/{fromUserId}"
    const val RENNOLIX_ID = "rennolix_id"
    const val FRIEND_PRIVACY = "friend_privacy"
    const val MINE_NOTE = "mine_note/{key}"
    const val APP_UPDATE = "app_update"
    const val FEEDBACK = "feedback"

    // 构造型深链 helper：经 Uri.encode 把开放段编码进路径，再拼回模板。
    internal fun allOpportunitySources(filter: IndustryBrowseFilter): String =
        Uri.Builder()
            .path("industry/opportunities")
            .appendQueryParameter("section", filter.section)
            .appendQueryParameter("industry", filter.industry)
            .appendQueryParameter("topic", filter.topic)
            .appendQueryParameter("region", filter.region)
            .appendQueryParameter("following", filter.following.toString())
            .build()
            .toString()
    /**
     * For example, industryItem("a/b") gives "industry/items/a%2Fb", so the slash stays inside the
     * single `{id}` segment.
     */
    fun industryItem(id: String) = "industry/items/${Uri.encode(id)}"
    /**
     * A Long prints only digits and an optional minus sign, so listing, order and
     * incomingFriendRequests insert ids without encoding.
     */
    fun listing(id: Long) = "listing/$id"
    fun marketSearch(keyword: String) = "market?keyword=${Uri.encode(keyword)}"
    fun order(id: Long) = "order/$id"
    fun activityDetail(publicId: String) = "activity_detail/${Uri.encode(publicId)}"
    /**
     * Fills the INDUSTRY_CHANNEL template declared just below.
     */
    fun industrySection(section: String) = "industry?section=${Uri.encode(section)}"
    const val INDUSTRY_CHANNEL = "industry?section={section}"
    /**
     * A null cityCode falls back to plain ACTIVITIES with no query. activities("x") gives
     * "activities?city=x".
     */
    fun activities(cityCode: String?) =
        cityCode?.let { "activities?city=${Uri.encode(it)}" } ?: ACTIVITIES
    fun providerOnboarding(message: String) = "provider_onboarding?message=${Uri.encode(message)}"
    /**
     * Both city and submissionId are written every time, including when the default submissionId
     * is used.
     */
    fun publishActivity(city: String, submissionId: String = "") =
        "activity_publication?city=${Uri.encode(city)}&submissionId=${Uri.encode(submissionId)}"
    fun activityPlace(id: String) = "activity_place/${Uri.encode(id)}"
    /**
     * messageId is added only when non-null. activityChat("p1", "T", 42) gives
     * "activity_chat/p1?title=T&messageId=42"; with null it ends after the title.
     */
    fun activityChat(publicId: String, title: String, messageId: Long? = null) =
        "activity_chat/${Uri.encode(publicId)}?title=${Uri.encode(title)}${messageId?.let { "&messageId=$it" }.orEmpty()}"

    /** 平台智能助理入口，seed 经 encode 后作为查询参数带入。 */
    fun agentChat(seed: String) = "agent_chat?seed=${Uri.encode(seed)}"

    /** 按 threadId 打开历史会话。 */
    fun agentThread(threadId: String) = "agent_chat?thread=${Uri.encode(threadId)}"

    /** 按话题开一个全新的空白会话。 */
    fun newAgentChat(topic: AssistantTopic) = "agent_chat?new=true&topic=${topic.name}"
    fun friendShare(token: String) = "friend_share/${Uri.encode(token)}"
    fun incomingFriendRequests(fromUserId: Long) = "friend_requests/$fromUserId"
    fun dm(sessionId: String) = "dm/${Uri.encode(sessionId)}"

    /** 活动会话缺少 publicId 时返回 null，其余来源一律进私聊页。 */
    fun chatSession(session: ChatSession): String? = when (session.source) {
        // A null or blank activityPublicId makes this branch yield null, so callers must handle a
        // null route. The session name becomes the chat title.
        SessionSource.ACTIVITY -> session.activityPublicId?.takeIf { it.isNotBlank() }
            ?.let { activityChat(it, session.name) }
        else -> dm(session.id)
    }
    fun mineNote(key: String) = "mine_note/$key"

    /**
     * 通话路由构造。
     * 没有 sessionId、callId、有效 orderId 且角色为主叫时只返回基础路径，否则带齐全部查询参数。
     */
    fun call(
        mode: String,
        peerName: String,
        sessionId: String? = null,
        orderId: Long? = null,
        callId: String? = null,
        role: String = CALL_ROLE_CALLER,
    ): String {
        val base = "call/$mode/${Uri.encode(peerName)}"
        // The query is needed when sessionId or callId is non-blank, orderId is positive, or role
        // is not caller. call("audio", "Ann") needs none and returns "call/audio/Ann".
        val needQuery = !sessionId.isNullOrBlank() || !callId.isNullOrBlank() ||
            (orderId != null && orderId > 0) || role != CALL_ROLE_CALLER
        if (!needQuery) return base
        // Once any query is needed, all four keys are written and missing values are left empty.
        // call("video", "Ann", orderId = 7) gives
        // "call/video/Ann?sessionId=&orderId=7&callId=&role=caller".
        val q = listOf(
            "sessionId=${Uri.encode(sessionId ?: "")}",
            "orderId=${orderId?.takeIf { it > 0 } ?: ""}",
            "callId=${Uri.encode(callId ?: "")}",
            "role=$role",
        ).joinToString("&")
        return "$base?$q"
    }

}
