// Part of the backend stand-in (see BackendStub): orders placed on listings, moved through their
// states by the buyer and the provider (accept, start, deliver, acceptance, cancel, review,
// dispute), their status logs and evidence photos. Paying is not served: the app keeps it off.
package com.rennolix.stub

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import com.rennolix.stub.Market.Companion.json

class Orders(private val backend: BackendStub) {
    class Log(val id: Long, val fromStatus: String?, val toStatus: String, val operatorRole: String, val remark: String?, val createdAt: String)

    class Dispute(val id: Long, val type: String, val reason: String, val photoKeys: MutableList<String>, var status: String = "OPEN")

    class Review(val rating: Int, val tags: List<String>, val content: String?, val anonymous: Boolean)

    class Order(
        val id: Long,
        val buyerUserId: Long,
        val listing: Market.Listing,
        val insure: Boolean,
        val remark: String?,
    ) {
        val orderNo = "RN%08d".format(id)
        val amountCents get() = listing.priceCents
        var status = if (listing.priceCents == 0L) "PENDING_ACCEPT" else "PENDING_PAY"
        val paymentNo: String? = if (listing.priceCents == 0L) null else "PAY" + UUID.randomUUID().toString().take(12)
        val confirmed = mutableSetOf<Int>()
        var deliveryNote: String? = null
        var deliveryPhotos: List<String> = emptyList()
        var rejectReason: String? = null
        var refundCents: Long? = null
        val times = mutableMapOf("createdAt" to Market.now())
        val logs = mutableListOf<Log>()
        /** Keys of the evidence photos uploaded to this order. */
        val photos = mutableListOf<String>()
        var dispute: Dispute? = null
        var review: Review? = null
    }

    val orders = ConcurrentHashMap<Long, Order>()
    /** Idempotency keys of order creations, per user, and the order each made. */
    private val created = ConcurrentHashMap<String, Long>()
    private val nextId = AtomicLong(5000)

    /** Places an order on [listing] for [buyerUserId], as POST orders does once its checks pass. */
    fun place(buyerUserId: Long, listing: Market.Listing, insure: Boolean = true, remark: String? = null): Order =
        Order(nextId.incrementAndGet(), buyerUserId, listing, insure, remark).also {
            orders[it.id] = it
            it.logs += Log(nextId.incrementAndGet(), null, it.status, "BUYER", null, Market.now())
            // Placing an order opens its chat between buyer and provider.
            backend.chat.orderSession(Chat.Order(it.id, buyerUserId, listing.providerUserId, listing.title, it.status, it.status))
        }

    /** Moves [order] to [to], logging who did it. */
    fun move(order: Order, to: String, role: String, remark: String? = null, time: String? = null) {
        order.logs += Log(nextId.incrementAndGet(), order.status, to, role, remark, Market.now())
        order.status = to
        time?.let { order.times[it] = Market.now() }
    }

    private fun order(call: Call): Order {
        val order = orders[call.param("id").toLongOrNull()] ?: BackendStub.fail(3001, "订单不存在或已删除")
        val me = call.user()
        if (me != order.buyerUserId && me != order.listing.providerUserId) BackendStub.fail(1003, "没有操作权限")
        return order
    }

    private fun asBuyer(call: Call) = order(call).also { if (it.buyerUserId != call.user()) BackendStub.fail(1003, "没有操作权限") }
    private fun asProvider(call: Call) = order(call).also { if (it.listing.providerUserId != call.user()) BackendStub.fail(1003, "没有操作权限") }

    private fun Order.expect(vararg states: String) {
        if (status !in states) BackendStub.fail(3002, "当前订单状态不支持该操作")
    }

    private fun Order.checkKeys(keys: List<String>) {
        if (keys.any { it !in photos }) BackendStub.fail(1001, "照片不属于该订单")
    }

    private fun keys(body: JsonObject, name: String): List<String> =
        (body[name] as? JsonArray)?.map { it.jsonPrimitive.content } ?: emptyList()

    fun register() {
        backend.route("POST", "orders") { call ->
            val me = call.user()
            val key = call.request.getHeader("Idempotency-Key")?.takeIf { it.isNotBlank() } ?: BackendStub.fail(1001, "缺少幂等键")
            created["$me:$key"]?.let { return@route orders.getValue(it).created() }
            val listingId = (call.body["listingId"] as? JsonPrimitive)?.content?.toLongOrNull()
            val listing = backend.market.listings[listingId] ?: BackendStub.fail(1001, "挂牌不存在或已删除")
            if (listing.providerUserId == me) BackendStub.fail(1001, "不能购买自己挂牌的服务")
            if (listing.status != "ON_SALE") BackendStub.fail(1001, "挂牌不在售，无法下单")
            if (listing.items.isEmpty()) BackendStub.fail(1001, "挂牌缺少验收条款，无法下单")
            // insure is left out of the body when true (the app's default).
            val insure = (call.body["insure"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: true
            val order = place(me, listing, insure, call.body.string("remark"))
            created["$me:$key"] = order.id
            order.created()
        }
        backend.route("GET", "orders") { call ->
            val me = call.user()
            val provider = call.query("role") == "provider"
            val status = call.query("status")
            val found = orders.values
                .filter { if (provider) it.listing.providerUserId == me else it.buyerUserId == me }
                .filter { status == null || it.status == status }
                .sortedByDescending { it.id }
            call.page(found) { it.json() }
        }
        backend.route("GET", "orders/{id}") { call -> order(call).json() }
        backend.route("GET", "orders/{id}/status-logs") { call ->
            val order = order(call)
            JsonArray(order.logs.map { log ->
                buildJsonObject {
                    put("id", log.id)
                    put("orderId", order.id)
                    put("fromStatus", log.fromStatus)
                    put("toStatus", log.toStatus)
                    put("operatorRole", log.operatorRole)
                    put("remark", log.remark)
                    put("createdAt", log.createdAt)
                }
            })
        }
        backend.route("POST", "orders/{id}/accept") { call ->
            val order = asProvider(call)
            order.expect("PENDING_ACCEPT", "ESCROWED")
            backend.market.checkProvider(call.user())
            val confirmed = (call.body["acceptanceItems"] as? JsonArray).orEmpty().map { it.jsonObject }
                .filter { (it["confirmed"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: true }
                .mapNotNull { (it["seq"] as? JsonPrimitive)?.content?.toIntOrNull() }
            if (!confirmed.containsAll(order.listing.items.map { it.seq })) BackendStub.fail(3003, "请先确认验收条款")
            order.confirmed += order.listing.items.map { it.seq }
            move(order, "ACCEPTED", "PROVIDER", time = "acceptedAt")
            null
        }
        backend.route("POST", "orders/{id}/start") { call ->
            val order = asProvider(call)
            order.expect("ACCEPTED")
            move(order, "IN_SERVICE", "PROVIDER", time = "serviceStartedAt")
            null
        }
        backend.route("POST", "orders/{id}/evidence/photos") { call ->
            val order = order(call)
            if (OrderEnded.contains(order.status)) BackendStub.fail(3002, "当前订单状态不支持该操作")
            val bytes = call.filePart()
            val key = backend.uploads.store("evidence", bytes, Uploads.checkImage(bytes))
            order.photos += key
            buildJsonObject { put("key", key) }
        }
        backend.route("GET", "orders/{id}/evidence/photo-link") { call ->
            val order = order(call)
            val key = call.query("key")?.takeIf { it in order.photos } ?: BackendStub.fail(1001, "照片不存在")
            buildJsonObject { put("url", backend.uploads.url(key)) }
        }
        backend.route("POST", "orders/{id}/deliver") { call ->
            val order = asProvider(call)
            order.expect("IN_SERVICE")
            val photos = keys(call.body, "evidenceUrls")
            order.checkKeys(photos)
            order.deliveryNote = call.body.string("deliverNote")?.trim()?.takeIf { it.isNotEmpty() }
            order.deliveryPhotos = photos
            move(order, "PENDING_ACCEPTANCE", "PROVIDER", order.deliveryNote, "deliveredAt")
            null
        }
        backend.route("POST", "orders/{id}/acceptance") { call ->
            val order = asBuyer(call)
            order.expect("PENDING_ACCEPTANCE")
            when (call.body.string("result")) {
                "PASS" -> move(order, "COMPLETED", "BUYER", time = "completedAt")
                "REJECT" -> {
                    val reason = call.body.string("rejectReason")?.trim()?.takeIf { it.isNotEmpty() }
                        ?: BackendStub.fail(1001, "请填写驳回原因")
                    order.rejectReason = reason
                    move(order, "ACCEPTANCE_REJECTED", "BUYER", reason)
                }
                else -> BackendStub.fail(1001, "验收结果无效")
            }
            null
        }
        backend.route("POST", "orders/{id}/cancel") { call ->
            val order = asBuyer(call)
            order.expect("PENDING_PAY", "PENDING_ACCEPT", "ESCROWED", "ACCEPTANCE_REJECTED")
            if (order.status == "ESCROWED") order.refundCents = order.amountCents
            move(order, "CANCELLED", "BUYER")
            null
        }
        backend.route("POST", "orders/{id}/evaluate") { call ->
            val order = asBuyer(call)
            if (order.review != null) BackendStub.fail(3004, "该订单已评价过")
            order.expect("COMPLETED")
            val rating = (call.body["rating"] as? JsonPrimitive)?.content?.toIntOrNull()
            if (rating == null || rating !in 1..5) BackendStub.fail(1001, "评分须为 1–5 星")
            order.review = Review(rating, keys(call.body, "tags"), call.body.string("content"),
                (call.body["isAnonymous"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: false)
            move(order, "REVIEWED", "BUYER")
            null
        }
        backend.route("POST", "disputes") { call ->
            val order = orders[(call.body["orderId"] as? JsonPrimitive)?.content?.toLongOrNull()]
                ?: BackendStub.fail(3001, "订单不存在或已删除")
            val me = call.user()
            if (me != order.buyerUserId && me != order.listing.providerUserId) BackendStub.fail(1003, "没有操作权限")
            order.expect("IN_SERVICE", "PENDING_ACCEPTANCE", "ACCEPTANCE_REJECTED")
            val type = call.body.string("type")?.takeIf { it in setOf("QUALITY", "NOT_PERFORMED", "FEE", "OTHER") }
                ?: BackendStub.fail(1001, "请选择争议类型")
            val reason = call.body.string("reason")?.trim()?.takeIf { it.isNotEmpty() } ?: BackendStub.fail(1001, "请填写争议说明")
            val photos = keys(call.body, "photoKeys")
            order.checkKeys(photos)
            order.dispute = Dispute(nextId.incrementAndGet(), type, reason, photos.toMutableList())
            move(order, "DISPUTED", if (me == order.buyerUserId) "BUYER" else "PROVIDER", reason)
            null
        }
        backend.route("GET", "orders/{id}/dispute") { call ->
            val dispute = order(call).dispute ?: BackendStub.fail(3001, "该订单没有争议")
            buildJsonObject {
                put("id", dispute.id)
                put("status", dispute.status)
                put("evidences", JsonArray(dispute.photoKeys.map { key ->
                    buildJsonObject { put("evidenceType", "PHOTO"); put("ossUrl", key) }
                }))
            }
        }
        backend.route("POST", "orders/{id}/dispute/photos") { call ->
            val order = order(call)
            val dispute = order.dispute?.takeIf { order.status == "DISPUTED" } ?: BackendStub.fail(3002, "当前订单状态不支持该操作")
            val photos = keys(call.body, "photoKeys")
            if (photos.isEmpty()) BackendStub.fail(1001, "请先选择照片")
            order.checkKeys(photos)
            dispute.photoKeys += photos
            null
        }
    }

    private fun Order.created(): JsonObject = buildJsonObject {
        put("order", json())
        paymentNo?.let { put("payment", buildJsonObject { put("paymentNo", it); put("channel", "WECHAT") }) }
    }

    fun Order.json(): JsonObject = buildJsonObject {
        put("id", id)
        put("orderNo", orderNo)
        put("buyerUserId", buyerUserId)
        put("providerUserId", listing.providerUserId)
        put("listingId", listing.id)
        put("title", listing.title)
        put("serviceMode", listing.serviceMode)
        put("amountCents", amountCents)
        put("payAmountCents", amountCents)
        put("status", status)
        put("acceptanceItems", listing.items.json { item ->
            if (item.seq in confirmed) mapOf("confirmedByProvider" to JsonPrimitive(true)) else emptyMap()
        })
        put("rejectReason", rejectReason)
        put("refundCents", refundCents)
        times.forEach { (name, time) -> put(name, time) }
        put("snapshot", buildJsonObject {
            put("orderId", id)
            put("listingId", listing.id)
            put("listPriceCents", listing.priceCents)
            put("payAmountCents", amountCents)
            put("title", listing.title)
            put("categoryPath", backend.market.category(listing.categoryId)?.name)
        })
        if (status == "PENDING_PAY") put("pendingPaymentNo", paymentNo)
        put("deliveryNote", deliveryNote)
        put("deliveryPhotos", JsonArray(deliveryPhotos.map(::JsonPrimitive)))
    }

    private companion object {
        val OrderEnded = setOf("COMPLETED", "REVIEWED", "CANCELLED", "REFUNDED")
    }
}
