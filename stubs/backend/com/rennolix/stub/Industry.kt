// Part of the backend stand-in (see BackendStub): the industry feed. It keeps the catalog of
// industries, topics and resources, the items (projects, cooperation, news, events), each user's
// follows, recorded outcomes, subscription preferences and alert location.
package com.rennolix.stub

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class Industry(private val backend: BackendStub) {
    class Option(val code: String, val name: String, val topics: List<Option> = emptyList())

    class Event(val title: String, val stage: String? = null, val sourceUrl: String? = null, val occurredAt: String? = null)

    /** One feed item. [enterprise] marks a large enterprise's project or cooperation; [homeVisible] lets Home pick it. */
    class Item(
        val section: String,
        var title: String,
        var industry: String? = null,
        var topic: String? = null,
        var summary: String? = null,
        var organization: String? = null,
        var region: String? = null,
        var resources: List<String> = emptyList(),
        var qualification: String? = null,
        var amountText: String? = null,
        var sourceUrl: String? = null,
        var sourceName: String? = null,
        var stage: String? = null,
        var documentDeadline: String? = null,
        var responseDeadline: String? = null,
        var eventStart: String? = null,
        var eventEnd: String? = null,
        var publishedAt: String? = null,
        var actionLabel: String? = null,
        var actionUrl: String? = null,
        var activityPublicId: String? = null,
        var timeline: List<Event> = emptyList(),
        var enterprise: Boolean = false,
        var homeVisible: Boolean = false,
    ) {
        lateinit var id: String
    }

    class Preferences(
        val industries: List<String> = emptyList(),
        val topics: List<String> = emptyList(),
        val resources: List<String> = emptyList(),
        val region: String = "",
        val opportunityAlerts: Boolean = false,
        val eventAlerts: Boolean = false,
    )

    class Outcome(val id: Long, val userId: Long, val itemId: String, val type: String)

    class AlertLocation(val latitude: Double, val longitude: Double)

    val industries = mutableListOf(
        Option("TELECOM", "通信", listOf(Option("BASE_STATION", "5G 基站"), Option("FIBER", "光纤宽带"))),
        Option("NEW_ENERGY", "新能源", listOf(Option("SOLAR", "光伏"), Option("WIND", "风电"), Option("STORAGE", "储能"))),
        Option("HYDRO_POWER", "水电", listOf(Option("PUMPED_STORAGE", "抽水蓄能"))),
        Option("CONSTRUCTION", "建筑施工", listOf(Option("MUNICIPAL", "市政工程"))),
    )
    val resources = mutableListOf(
        Option("FUNDS", "资金"),
        Option("EQUIPMENT", "设备供应"),
        Option("INSTALLATION", "施工安装"),
        Option("DESIGN", "设计咨询"),
    )

    private val nextId = AtomicLong(0)
    val items = ConcurrentHashMap<String, Item>()
    val follows = ConcurrentHashMap<Long, MutableSet<String>>()
    val outcomes = mutableListOf<Outcome>()
    val preferences = ConcurrentHashMap<Long, Preferences>()
    val alertLocations = ConcurrentHashMap<Long, AlertLocation>()

    /** Publishes [item] under a new id. */
    fun add(item: Item): Item {
        require(item.section in SECTIONS) { "unknown section ${item.section}" }
        item.id = "ind-${nextId.incrementAndGet()}"
        items[item.id] = item
        return item
    }

    fun following(userId: Long): Set<String> = follows[userId].orEmpty()

    private fun topicsOf(industryCodes: List<String>): List<Option> =
        industries.filter { industryCodes.isEmpty() || it.code in industryCodes }.flatMap { it.topics }

    private fun json(item: Item, userId: Long): JsonObject = buildJsonObject {
        put("id", item.id)
        put("section", item.section)
        put("title", item.title)
        put("industry", item.industry)
        put("topic", item.topic)
        put("summary", item.summary)
        put("organization", item.organization)
        put("region", item.region)
        putJsonArray("resources") { item.resources.forEach { add(JsonPrimitive(it)) } }
        put("qualification", item.qualification)
        put("amountText", item.amountText)
        put("sourceUrl", item.sourceUrl)
        put("sourceName", item.sourceName)
        put("stage", item.stage)
        put("documentDeadline", item.documentDeadline)
        put("responseDeadline", item.responseDeadline)
        put("eventStart", item.eventStart)
        put("eventEnd", item.eventEnd)
        put("publishedAt", item.publishedAt)
        put("actionLabel", item.actionLabel)
        put("actionUrl", item.actionUrl)
        put("activityPublicId", item.activityPublicId)
        put("following", item.id in following(userId))
        putJsonArray("timeline") {
            item.timeline.forEach { event ->
                add(buildJsonObject {
                    put("title", event.title)
                    put("stage", event.stage)
                    put("sourceUrl", event.sourceUrl)
                    put("occurredAt", event.occurredAt)
                })
            }
        }
    }

    private fun option(option: Option): JsonObject = buildJsonObject {
        put("code", option.code)
        put("name", option.name)
        put("topics", JsonArray(option.topics.map(::option)))
    }

    private fun json(prefs: Preferences): JsonObject = buildJsonObject {
        put("industries", JsonArray(prefs.industries.map { JsonPrimitive(it) }))
        put("topics", JsonArray(prefs.topics.map { JsonPrimitive(it) }))
        put("resources", JsonArray(prefs.resources.map { JsonPrimitive(it) }))
        put("region", prefs.region)
        put("opportunityAlerts", prefs.opportunityAlerts)
        put("eventAlerts", prefs.eventAlerts)
    }

    private fun item(id: String): Item = items[id] ?: BackendStub.fail(NOT_FOUND, "内容不存在或已下线")

    private fun flag(call: Call, name: String): Boolean = when (call.query(name)) {
        null, "false" -> false
        "true" -> true
        else -> BackendStub.fail(1001, "$name 应为 true 或 false")
    }

    private fun codes(body: JsonObject, name: String): List<String> =
        when (val value = body[name]) {
            null -> emptyList()
            is JsonArray -> value.map { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content ?: BackendStub.fail(1001, "$name 格式不正确") }
            else -> BackendStub.fail(1001, "$name 格式不正确")
        }.distinct()

    private fun bool(body: JsonObject, name: String): Boolean? = (body[name] as? JsonPrimitive)?.booleanOrNull

    fun register() {
        backend.route("GET", "industry/catalog") {
            buildJsonObject {
                put("industries", JsonArray(industries.map(::option)))
                put("resources", JsonArray(resources.map(::option)))
            }
        }
        backend.route("GET", "industry/preferences") { call -> json(preferences[call.user()] ?: Preferences()) }
        backend.route("PUT", "industry/preferences") { call ->
            val user = call.user()
            val body = call.body
            val chosen = codes(body, "industries")
            if (chosen.any { code -> industries.none { it.code == code } }) BackendStub.fail(1001, "未知的行业")
            val topics = codes(body, "topics")
            val allowed = topicsOf(chosen).map { it.code }
            if (topics.any { it !in allowed }) BackendStub.fail(1001, "主题不属于所选行业")
            val offered = codes(body, "resources")
            if (offered.any { code -> resources.none { it.code == code } }) BackendStub.fail(1001, "未知的资源")
            val region = body.string("region").orEmpty().trim()
            if (region.length > 80) BackendStub.fail(1001, "地区不能超过 80 个字")
            preferences[user] = Preferences(
                chosen, topics, offered, region,
                bool(body, "opportunityAlerts") ?: false,
                bool(body, "eventAlerts") ?: false,
            )
            null
        }
        backend.route("GET", "industry/feed") { call ->
            val user = call.user()
            val section = call.query("section").orEmpty()
            if (section.isNotEmpty() && section !in SECTIONS) BackendStub.fail(1001, "未知的栏目")
            val industry = call.query("industry").orEmpty()
            val topic = call.query("topic").orEmpty()
            val region = call.query("region").orEmpty().trim()
            if (region.length > 80) BackendStub.fail(1001, "地区不能超过 80 个字")
            val page = call.query("page")?.toIntOrNull()?.takeIf { it >= 1 } ?: BackendStub.fail(1001, "page 应从 1 开始")
            val pageSize = call.query("pageSize")?.toIntOrNull()?.takeIf { it in 1..50 } ?: BackendStub.fail(1001, "pageSize 应在 1 到 50 之间")
            val followingOnly = flag(call, "following")
            val enterprise = flag(call, "enterprise")
            val openOpportunity = flag(call, "openOpportunity")
            val homeVisible = flag(call, "homeVisible")
            val followed = following(user)
            val matches = items.values
                .filter { section.isEmpty() || it.section == section }
                .filter { industry.isEmpty() || it.industry == industry }
                .filter { topic.isEmpty() || it.topic == topic }
                .filter { region.isEmpty() || it.region.orEmpty().contains(region) }
                .filter { !followingOnly || it.id in followed }
                .filter { !enterprise || (it.enterprise && it.section in OPPORTUNITIES) }
                .filter { !openOpportunity || (it.section in OPPORTUNITIES && it.stage !in CLOSED_STAGES) }
                .filter { !homeVisible || it.homeVisible }
                // Newest first; the id keeps the order stable between pages.
                .sortedWith(compareByDescending<Item> { it.publishedAt.orEmpty() }.thenBy { it.id.removePrefix("ind-").toLong() })
            buildJsonObject {
                put("list", JsonArray(matches.drop((page - 1) * pageSize).take(pageSize).map { json(it, user) }))
                put("total", matches.size)
                put("page", page)
                put("pageSize", pageSize)
            }
        }
        backend.route("GET", "industry/items/{id}") { call -> json(item(call.param("id")), call.user()) }
        backend.route("PUT", "industry/items/{id}/follow") { call ->
            val user = call.user()
            val item = item(call.param("id"))
            val following = bool(call.body, "following") ?: BackendStub.fail(1001, "following 应为 true 或 false")
            val set = follows.computeIfAbsent(user) { ConcurrentHashMap.newKeySet() }
            if (following) set += item.id else set -= item.id
            buildJsonObject { put("following", following) }
        }
        backend.route("POST", "industry/items/{id}/outcomes") { call ->
            val user = call.user()
            val item = item(call.param("id"))
            val type = call.body.string("type")
            if (type !in OUTCOMES) BackendStub.fail(1001, "未知的进展类型")
            if (item.section == "NEWS") BackendStub.fail(1001, "资讯不能记录进展")
            val outcome = Outcome(nextId.incrementAndGet(), user, item.id, type!!)
            synchronized(outcomes) { outcomes += outcome }
            buildJsonObject { put("id", outcome.id) }
        }
        backend.route("PUT", "industry/alert-location") { call ->
            val user = call.user()
            val latitude = (call.body["latitude"] as? JsonPrimitive)?.takeUnless { it.isString }?.doubleOrNull
            val longitude = (call.body["longitude"] as? JsonPrimitive)?.takeUnless { it.isString }?.doubleOrNull
            if (latitude == null || longitude == null || latitude !in -90.0..90.0 || longitude !in -180.0..180.0) {
                BackendStub.fail(1001, "位置坐标不正确")
            }
            alertLocations[user] = AlertLocation(latitude, longitude)
            null
        }
        backend.route("DELETE", "industry/alert-location") { call ->
            alertLocations.remove(call.user())
            null
        }
    }

    companion object {
        /** Business code for an item that doesn't exist (the app shows the message as it is). */
        const val NOT_FOUND = 5004
        val SECTIONS = setOf("NEWS", "PROJECT", "COOPERATION", "EVENT")
        val OPPORTUNITIES = setOf("PROJECT", "COOPERATION")
        val OUTCOMES = setOf("INQUIRY", "PROPOSAL", "SHORTLIST", "SIGNED")
        val CLOSED_STAGES = setOf("AWARD", "AWARDED", "CANCELLED", "CLOSED", "EXPIRED")
    }
}
