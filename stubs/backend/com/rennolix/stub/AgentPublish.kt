// Part of the backend stand-in (see BackendStub): the listing endpoints the assistant's publish card
// calls (publish, manual review, one listing) on in-memory state. The market's own stand-in serves
// the categories, covers, the no-crime commitment, the checks of standing and content, and every
// listing that isn't the card's.
package com.rennolix.stub

import java.time.OffsetDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class AgentPublish(private val backend: BackendStub) {
    class Listing(
        val id: Long,
        val owner: Long,
        val categoryId: Long,
        val title: String,
        val description: String?,
        val coverUrl: String?,
        val priceCents: Long,
        val priceUnit: String,
        val serviceMode: String,
        val acceptanceItems: JsonArray,
        val manualReview: Boolean,
        val draftId: String?,
    ) {
        /** PENDING_AUDIT until a reviewer decides: ON_SALE or AUDIT_REJECTED. */
        @Volatile var status = "PENDING_AUDIT"
        val createdAt: String = OffsetDateTime.now().withNano(0).toString()

        fun json() = buildJsonObject {
            put("id", id)
            put("providerUserId", owner)
            put("categoryId", categoryId)
            put("title", title)
            put("description", description)
            put("coverUrl", coverUrl)
            put("priceCents", priceCents)
            put("priceUnit", priceUnit)
            put("serviceMode", serviceMode)
            put("status", status)
            put("acceptanceItems", acceptanceItems)
            put("createdAt", createdAt)
        }
    }

    val listings = ConcurrentHashMap<Long, Listing>()
    private val nextId = AtomicLong(5_000)

    /** A leaf of the market's category tree: only leaves can be published in. */
    private fun leaf(id: Long): Market.Category? =
        backend.market.category(id)?.takeIf { category -> backend.market.categories.none { it.parentId == category.id } }

    /** The checks a publish passes before anything is stored; the account's standing comes first. */
    private fun checked(call: Call, moderate: Boolean): Listing {
        val user = call.user()
        backend.market.checkProvider(user)
        val body = call.body
        val category = (body["categoryId"] as? JsonPrimitive)?.content?.toLongOrNull()?.let(::leaf)
            ?: BackendStub.fail(1001, "请选择服务类目")
        val title = body.string("title")?.trim()?.takeIf { it.isNotEmpty() && it.length <= 128 }
            ?: BackendStub.fail(1001, "标题须为 1 到 128 个字")
        val priceCents = (body["priceCents"] as? JsonPrimitive)?.content?.toLongOrNull()?.takeIf { it >= 0 }
            ?: BackendStub.fail(1001, "价格不正确")
        val unit = body.string("priceUnit") ?: "PER_TIME"
        if (unit !in setOf("PER_TIME", "PER_HOUR", "PER_DAY")) BackendStub.fail(1001, "价格单位不正确")
        val items = body["acceptanceItems"] as? JsonArray
        if (items.isNullOrEmpty()) BackendStub.fail(1001, "至少需要一条验收要点")
        val cover = body.string("coverUrl")
        val description = body.string("description")
        if (moderate) backend.market.moderate(listOf("title" to title, "description" to description.orEmpty()))
        val draftId = call.request.getHeader("X-Agent-Draft-Id")
        if (draftId != null && backend.agent.threadOfDraft(user, draftId) == null) BackendStub.fail(1001, "发布草稿已过期")
        return Listing(
            nextId.incrementAndGet(), user, category.id, title, description, cover, priceCents, unit,
            body.string("serviceMode") ?: "OFFLINE", items, manualReview = !moderate, draftId = draftId,
        )
    }

    /** Stores [listing], or answers the one already published from the same card. */
    private fun store(listing: Listing): JsonObject {
        val draftId = listing.draftId ?: return listing.also { listings[it.id] = it }.json()
        synchronized(this) {
            listings.values.firstOrNull { it.owner == listing.owner && it.draftId == draftId }?.let { return it.json() }
            listings[listing.id] = listing
        }
        backend.agent.threadOfDraft(listing.owner, draftId)?.results?.add(draftId to listing.id)
        return listing.json()
    }

    fun register() {
        // The card's publish carries its draft id; other publishes are the market's.
        backend.route("POST", "listings") { call ->
            if (call.request.getHeader("X-Agent-Draft-Id") == null) throw Pass()
            store(checked(call, moderate = true))
        }
        backend.route("POST", "listings/manual-review") { call -> store(checked(call, moderate = false)) }
        backend.route("GET", "listings/{id}") { call ->
            val listing = call.param("id").toLongOrNull()?.let(listings::get) ?: throw Pass()
            if (listing.owner != call.user() && listing.status != "ON_SALE") BackendStub.fail(1001, "服务不存在")
            listing.json()
        }
    }
}
