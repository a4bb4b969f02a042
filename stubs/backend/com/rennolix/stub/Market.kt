// Part of the backend stand-in (see BackendStub): the service market — categories, listings and
// their covers, the content check on what is published — and the no-crime commitment that
// publishing and taking orders ask for.
package com.rennolix.stub

import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class Market(private val backend: BackendStub) {
    /** An acceptance term: RESULT or PROCESS. */
    class Item(val seq: Int, val itemType: String, val content: String)

    class Category(
        val id: Long,
        val parentId: Long?,
        val name: String,
        val template: List<Item>? = null,
        /** Listings in a category with a compliance hint wait for manual review before going on sale. */
        val complianceHint: String? = null,
    ) {
        val templateId: Long? get() = template?.let { id * 10 }
    }

    class Listing(
        val id: Long,
        val providerUserId: Long,
        val categoryId: Long,
        val title: String,
        val description: String?,
        var coverUrl: String?,
        val cityCode: String?,
        val priceCents: Long,
        val priceUnit: String?,
        val serviceMode: String,
        var status: String,
        val items: List<Item>,
        val createdAt: String = now(),
    )

    /** The platform's categories (a tree through parentId). */
    val categories = mutableListOf(
        Category(1, null, "生活服务"),
        Category(11, 1, "搬家搬运", listOf(Item(1, "RESULT", "物品完好送达指定地点"), Item(2, "PROCESS", "按约定时间上门"))),
        Category(12, 1, "保洁家政", listOf(Item(1, "RESULT", "清洁区域无明显污渍"))),
        Category(2, null, "专业咨询"),
        Category(21, 2, "法律咨询", complianceHint = "仅提供法律信息咨询，不代写诉讼文书"),
        Category(3, null, "其他任务"),
    )

    /** Words the content check refuses, with the label it gives them. */
    val blockedWords = mutableMapOf("赌博" to "涉赌内容", "代考" to "考试作弊")

    val listings = ConcurrentHashMap<Long, Listing>()
    private val nextId = AtomicLong(100)

    /** Puts a listing on the market (or in review) as a publish that passed its checks does. */
    fun add(
        providerUserId: Long,
        categoryId: Long,
        title: String,
        priceCents: Long = 0,
        items: List<Item> = category(categoryId)?.template ?: listOf(Item(1, "RESULT", "按约定完成")),
        description: String? = null,
        serviceMode: String = "OFFLINE",
        cityCode: String? = null,
        priceUnit: String? = "PER_TIME",
        coverUrl: String? = null,
    ): Listing {
        val status = if (category(categoryId)?.complianceHint != null) "PENDING_AUDIT" else "ON_SALE"
        return Listing(nextId.incrementAndGet(), providerUserId, categoryId, title, description, coverUrl, cityCode,
            priceCents, priceUnit, serviceMode, status, items).also { listings[it.id] = it }
    }

    fun category(id: Long): Category? = categories.firstOrNull { it.id == id }

    private fun descendants(id: Long): Set<Long> =
        setOf(id) + categories.filter { it.parentId == id }.flatMap { descendants(it.id) }

    /** A listing the caller may see: on sale, or their own. */
    fun visible(id: Long, userId: Long?): Listing =
        listings[id]?.takeIf { it.status == "ON_SALE" || it.providerUserId == userId }
            ?: BackendStub.fail(1001, "挂牌不存在或已删除")

    /** Publishing and taking orders need a verified identity and the no-crime commitment. */
    fun checkProvider(userId: Long) {
        val account = backend.accounts.accounts.getValue(userId)
        if (account.realnameStatus != "VERIFIED") BackendStub.fail(2003, "请先完成实名认证")
        if (!account.noCrimeCommitted) BackendStub.fail(2013, "请先确认无犯罪记录承诺")
    }

    /**
     * The content check of a publish: every blocked word found in a field is one reason, and any
     * reason refuses it, offering to edit or to ask for manual review.
     */
    fun moderate(fields: List<Pair<String, String>>) {
        val reasons = fields.flatMap { (field, text) ->
            blockedWords.filterKeys { text.contains(it) }.map { (word, label) ->
                buildJsonObject { put("field", field); put("label", label); put("description", "含有违规内容“$word”") }
            }
        }
        if (reasons.isNotEmpty()) {
            BackendStub.fail(1007, "内容未通过安全审核", buildJsonObject {
                put("reasons", JsonArray(reasons))
                put("actions", buildJsonArray { add(JsonPrimitive("EDIT")); add(JsonPrimitive("MANUAL_REVIEW")) })
            })
        }
    }

    private fun owned(call: Call): Listing {
        val listing = listings[call.param("id").toLongOrNull()] ?: BackendStub.fail(1001, "挂牌不存在或已删除")
        if (listing.providerUserId != call.user()) BackendStub.fail(1003, "没有操作权限")
        return listing
    }

    private fun storeCover(call: Call): String {
        val bytes = call.filePart()
        return backend.uploads.url(backend.uploads.store("covers", bytes, Uploads.checkImage(bytes)))
    }

    fun register() {
        backend.route("GET", "listing/categories", authed = false) {
            fun tree(parentId: Long?): JsonArray = buildJsonArray {
                categories.filter { it.parentId == parentId }.forEach { add(it.json(tree(it.id))) }
            }
            tree(null)
        }
        backend.route("GET", "listings", authed = false) { call ->
            val category = call.query("categoryId")?.toLongOrNull()?.let(::descendants)
            val keyword = call.query("keyword")?.trim()?.takeIf { it.isNotEmpty() }
            val city = call.query("cityCode")?.takeIf { it.isNotBlank() }
            val found = listings.values
                .filter { it.status == "ON_SALE" }
                .filter { category == null || it.categoryId in category }
                .filter { keyword == null || it.title.contains(keyword) || it.description.orEmpty().contains(keyword) }
                .filter { city == null || it.cityCode == city }
                .sortedByDescending { it.id }
            call.page(found) { it.json() }
        }
        backend.route("GET", "listings/{id}") { call ->
            visible(call.param("id").toLongOrNull() ?: 0, call.user()).json()
        }
        backend.route("POST", "listings/covers") { call ->
            call.user()
            buildJsonObject { put("coverUrl", storeCover(call)) }
        }
        backend.route("POST", "listings/{id}/cover") { call ->
            val listing = owned(call)
            listing.coverUrl = storeCover(call)
            listing.json()
        }
        backend.route("DELETE", "listings/{id}/cover") { call ->
            owned(call).apply { coverUrl = null }.json()
        }
        backend.respond("POST", "listings") { call -> publish(call) }
        backend.route("POST", "user/no-crime-commitment") { call ->
            val account = backend.accounts.accounts.getValue(call.user())
            val version = call.body.string("textVersion")?.takeIf { it.isNotBlank() }
                ?: BackendStub.fail(1001, "缺少承诺文本版本")
            account.noCrimeCommitted = true
            buildJsonObject { put("noCrimeCommitted", true); put("noCrimeTextVersion", version) }
        }
    }

    private fun publish(call: Call): okhttp3.mockwebserver.MockResponse {
        val userId = call.user()
        checkProvider(userId)
        val body = call.body
        val category = (body["categoryId"] as? JsonPrimitive)?.content?.toLongOrNull()?.let(::category)
            ?: BackendStub.fail(1001, "类目不存在")
        val title = body.string("title")?.trim().orEmpty()
        if (title.isEmpty() || title.length > 128) BackendStub.fail(1001, "标题须为 1–128 个字")
        val serviceMode = body.string("serviceMode")
        if (serviceMode !in setOf("ONLINE", "OFFLINE", "BOTH")) BackendStub.fail(1001, "服务方式无效")
        val priceCents = (body["priceCents"] as? JsonPrimitive)?.content?.toLongOrNull()
        if (priceCents == null || priceCents < 0) BackendStub.fail(1001, "价格无效")
        val templateId = (body["templateId"] as? JsonPrimitive)?.content?.toLongOrNull()
        if (templateId != null && templateId != category.templateId) BackendStub.fail(1001, "验收模板与类目不符")
        val items = ((body["acceptanceItems"] as? JsonArray) ?: JsonArray(emptyList())).map { it.jsonObject }.map {
            Item((it["seq"] as? JsonPrimitive)?.content?.toIntOrNull() ?: 0, it.string("itemType") ?: "RESULT", it.string("content")?.trim().orEmpty())
        }
        if (items.isEmpty() || items.any { it.content.isEmpty() || it.itemType !in setOf("RESULT", "PROCESS") }) {
            BackendStub.fail(1001, "请至少填写一条验收条款")
        }
        val coverUrl = body.string("coverUrl")
        if (coverUrl != null && backend.uploads.pathOf(coverUrl)?.startsWith("covers/") != true) BackendStub.fail(1001, "封面无效")
        val description = body.string("description")?.trim()?.takeIf { it.isNotEmpty() }

        moderate(listOf("title" to title, "description" to description.orEmpty()) +
            items.mapIndexed { i, item -> "acceptanceItems[$i].content" to item.content })
        val listing = add(userId, category.id, title, priceCents, items, description, serviceMode!!,
            body.string("cityCode")?.trim()?.takeIf { it.isNotEmpty() }, body.string("priceUnit"), coverUrl)
        return BackendStub.ok(listing.json())
    }

    private fun Category.json(children: JsonArray): JsonObject = buildJsonObject {
        put("id", id)
        put("parentId", parentId)
        put("name", name)
        put("children", children)
        template?.let { put("template", buildJsonObject { put("templateId", templateId); put("acceptanceItems", it.json()) }) }
        put("complianceHint", complianceHint)
    }

    companion object {
        fun now(): String = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()

        fun List<Item>.json(extra: (Item) -> Map<String, JsonPrimitive> = { emptyMap() }): JsonArray = JsonArray(map { item ->
            buildJsonObject {
                put("seq", item.seq)
                put("itemType", item.itemType)
                put("content", item.content)
                extra(item).forEach { (k, v) -> put(k, v) }
            }
        })

        fun Listing.json(): JsonObject = buildJsonObject {
            put("id", id)
            put("providerUserId", providerUserId)
            put("categoryId", categoryId)
            put("title", title)
            put("description", description)
            put("coverUrl", coverUrl)
            put("cityCode", cityCode)
            put("priceCents", priceCents)
            put("priceUnit", priceUnit)
            put("serviceMode", serviceMode)
            put("status", status)
            put("acceptanceItems", items.json())
            put("createdAt", createdAt)
        }
    }
}
