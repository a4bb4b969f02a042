// Part of the backend stand-in (see BackendStub): activities. The city catalog and the category
// catalog, listed activities (by city with filters, nearby by distance, detail), public places
// (search, requests, review), and users' activity submissions (create, edit, review, withdraw) with
// their uploaded covers, which it stores and serves back.
package com.rennolix.stub

import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

class Activities(private val backend: BackendStub) {
    class City(val code: String, val name: String, val provinceName: String, val pinyin: String)
    class Category(val code: String, val label: String, val supportsCoed: Boolean = false, val coedLabel: String = "")

    class Place(
        val id: String,
        val cityCode: String,
        var name: String,
        var addressText: String,
        var lat: Double? = null,
        var lng: Double? = null,
        var status: String = "APPROVED",
        var rejectReason: String? = null,
        val submittedBy: Long? = null,
        val sourceUrl: String? = null,
        val requestId: String? = null,
    )

    class Activity(
        val publicId: String,
        var cityCode: String,
        var title: String,
        var category: String,
        var addressText: String = "",
        var lat: Double? = null,
        var lng: Double? = null,
        var placeId: String? = null,
        var startAt: OffsetDateTime? = null,
        var endAt: OffsetDateTime? = null,
        var feeStatus: String = "UNKNOWN",
        var feeText: String? = null,
        var summary: String? = null,
        var detail: String? = null,
        var interestTags: List<String> = emptyList(),
        var coverUrl: String? = null,
        var sourceType: String = "ADMIN",
        var sourceUrl: String? = null,
        var organizerName: String? = null,
        var registrationUrl: String? = null,
        var registrationText: String? = null,
        var listed: Boolean = true,
    ) {
        fun ended(now: OffsetDateTime) = endAt?.isAfter(now) == false
    }

    class Submission(
        val id: String,
        val owner: Long,
        val requestId: String?,
        var placeId: String,
        var title: String,
        var category: String,
        var detail: String?,
        var startAt: OffsetDateTime,
        var endAt: OffsetDateTime,
        var feeStatus: String,
        var feeText: String?,
        var registrationUrl: String?,
        var registrationText: String?,
        var sourceUrl: String?,
        var interestTags: List<String>,
        var coverKey: String?,
        var status: String = "PENDING_REVIEW",
        var rejectReason: String? = null,
        var version: Long = 1,
        var activityId: String = "",
    )

    class Cover(val key: String, val owner: Long, val type: String, val bytes: ByteArray) {
        val path: String get() = "activity-covers/uploads/$key.${if (type == "image/png") "png" else "jpg"}"
    }

    val cities = mutableListOf(
        City("nanjing", "南京", "江苏省", "nanjing"),
        City("suzhou", "苏州", "江苏省", "suzhou"),
        City("shanghai", "上海", "上海市", "shanghai"),
        City("hangzhou", "杭州", "浙江省", "hangzhou"),
    )
    val categories = listOf(
        Category("CULTURE", "文旅"),
        Category("SPORTS_PARTICIPATION", "大众运动", supportsCoed = true, coedLabel = "可男女混合"),
        Category("MARKET_FAIR", "市集"),
        Category("PARENT_CHILD", "亲子"),
        Category("WORKSHOP", "工作坊", supportsCoed = true, coedLabel = "可男女混合"),
        Category("OTHER", "其他"),
    )
    val places = ConcurrentHashMap<String, Place>()
    val listed = ConcurrentHashMap<String, Activity>()
    val submissions = ConcurrentHashMap<String, Submission>()
    val covers = ConcurrentHashMap<String, Cover>()
    private val nextId = AtomicLong(1000)

    private fun now(): OffsetDateTime = OffsetDateTime.now(ZoneOffset.ofHours(8))

    /** A place as the review desk would have approved it. */
    fun addPlace(name: String, addressText: String, cityCode: String = "nanjing", lat: Double? = null, lng: Double? = null): Place =
        Place("p${nextId.incrementAndGet()}", cityCode, name, addressText, lat, lng).also { places[it.id] = it }

    /** A listed activity, as the platform's own desk or a crawl would put it up. */
    fun addActivity(
        title: String,
        cityCode: String = "nanjing",
        category: String = "CULTURE",
        place: Place? = null,
        startsInHours: Long = 24,
        feeStatus: String = "FREE",
        configure: Activity.() -> Unit = {},
    ): Activity {
        val start = now().plusHours(startsInHours).withNano(0)
        return Activity(
            "a${nextId.incrementAndGet()}", cityCode, title, category,
            addressText = place?.addressText.orEmpty(), lat = place?.lat, lng = place?.lng, placeId = place?.id,
            startAt = start, endAt = start.plusHours(3), feeStatus = feeStatus,
        ).apply(configure).also { listed[it.publicId] = it }
    }

    /** A submission at [place] as the publication form would have sent it. */
    fun addSubmission(owner: Long, place: Place, title: String, category: String = "CULTURE", startsInHours: Long = 24): Submission {
        val start = now().plusHours(startsInHours).withNano(0)
        return Submission(
            "s${nextId.incrementAndGet()}", owner, null, place.id, title, category, null, start, start.plusHours(3),
            "FREE", null, null, null, null, emptyList(), null,
        ).also { submissions[it.id] = it }
    }

    /** The review desk approves a submission: its activity goes up (or is updated) at its place. */
    fun approve(submissionId: String): Activity {
        val s = submissions.getValue(submissionId)
        val place = places.getValue(s.placeId)
        place.status = "APPROVED"
        val activity = listed[s.activityId] ?: Activity("a${nextId.incrementAndGet()}", place.cityCode, s.title, s.category)
        activity.apply {
            title = s.title; category = s.category; addressText = place.addressText; lat = place.lat; lng = place.lng
            placeId = place.id; startAt = s.startAt; endAt = s.endAt; feeStatus = s.feeStatus; feeText = s.feeText
            detail = s.detail; interestTags = s.interestTags; coverUrl = s.coverKey?.let { covers[it]?.path }
            sourceType = "USER_REPORT"; sourceUrl = s.sourceUrl; registrationUrl = s.registrationUrl
            registrationText = s.registrationText; listed = true
        }
        listed[activity.publicId] = activity
        s.status = "APPROVED"
        s.activityId = activity.publicId
        s.version++
        return activity
    }

    /** The review desk turns a submission down with a reason. */
    fun reject(submissionId: String, reason: String) {
        val s = submissions.getValue(submissionId)
        s.status = "REJECTED"
        s.rejectReason = reason
        s.version++
    }

    fun activity(publicId: String): Activity? = listed[publicId]

    private fun visible(place: Place, user: Long) = place.status == "APPROVED" || place.submittedBy == user

    private fun city(code: String?): City = cities.firstOrNull { it.code == code } ?: BackendStub.fail(1001, "城市不可用")

    private fun label(code: String) = categories.firstOrNull { it.code == code }?.label

    private fun live(a: Activity, now: OffsetDateTime) = a.listed && !a.ended(now)

    private fun itemJson(a: Activity, distance: Double? = null) = buildJsonObject {
        put("publicId", a.publicId)
        put("title", a.title)
        put("summary", a.summary)
        put("category", a.category)
        put("interestTags", JsonArray(a.interestTags.map(::JsonPrimitive)))
        put("coverUrl", a.coverUrl)
        put("addressText", a.addressText)
        put("startAt", a.startAt?.toString())
        put("endAt", a.endAt?.toString())
        put("organizerName", a.organizerName)
        put("distanceM", distance)
        put("categoryLabel", label(a.category))
        put("feeStatus", a.feeStatus)
        put("feeText", a.feeText)
        put("sourceType", a.sourceType)
    }

    private fun detailJson(a: Activity) = JsonObject(
        itemJson(a) + buildJsonObject {
            put("detail", a.detail)
            put("lat", a.lat)
            put("lng", a.lng)
            put("sourceUrl", a.sourceUrl)
            put("registrationUrl", a.registrationUrl)
            put("registrationText", a.registrationText)
            put("placeId", a.placeId)
        },
    )

    private fun placeJson(p: Place) = buildJsonObject {
        put("id", p.id)
        put("cityCode", p.cityCode)
        put("name", p.name)
        put("addressText", p.addressText)
        put("lat", p.lat)
        put("lng", p.lng)
        put("status", p.status)
        put("rejectReason", p.rejectReason)
    }

    private fun submissionJson(s: Submission): JsonObject {
        val place = places.getValue(s.placeId)
        return buildJsonObject {
            put("id", s.id)
            put("placeId", place.id)
            put("placeName", place.name)
            put("addressText", place.addressText)
            put("cityCode", place.cityCode)
            put("title", s.title)
            put("category", s.category)
            put("detail", s.detail)
            put("startAt", s.startAt.toString())
            put("endAt", s.endAt.toString())
            put("feeStatus", s.feeStatus)
            put("feeText", s.feeText)
            put("registrationUrl", s.registrationUrl)
            put("registrationText", s.registrationText)
            put("sourceUrl", s.sourceUrl)
            put("interestTags", JsonArray(s.interestTags.map(::JsonPrimitive)))
            put("status", s.status)
            put("rejectReason", s.rejectReason)
            put("coverUrl", s.coverKey?.let { covers[it]?.path })
            put("version", s.version)
            put("activityId", s.activityId)
        }
    }

    /** One page of [all]; pages count from 1. */
    private fun <T> page(call: Call, all: List<T>, json: (T) -> JsonElement): JsonObject {
        val page = call.query("page")?.toIntOrNull() ?: 1
        val size = call.query("pageSize")?.toIntOrNull() ?: 20
        if (page < 1 || size !in 1..50) BackendStub.fail(1001, "分页参数无效")
        return buildJsonObject {
            put("list", JsonArray(all.drop((page - 1) * size).take(size).map(json)))
            put("total", all.size)
            put("page", page)
            put("pageSize", size)
        }
    }

    /** Great-circle distance in metres. */
    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * 6_371_000.0 * asin(sqrt(h))
    }

    private fun JsonObject.text(name: String): String? = string(name)?.trim()?.takeIf { it.isNotEmpty() }

    private fun https(url: String?, what: String): String? {
        if (url == null) return null
        val uri = runCatching { java.net.URI(url) }.getOrNull()
        if (uri?.scheme != "https" || uri.host.isNullOrBlank()) BackendStub.fail(1001, "${what}须为有效的 HTTPS 链接")
        return url
    }

    private fun time(value: String?): OffsetDateTime =
        value?.let { runCatching { OffsetDateTime.parse(it) }.getOrNull() } ?: BackendStub.fail(1001, "请选择有效的开始与结束时间")

    private fun ownSubmission(call: Call): Submission {
        val s = submissions[call.param("id")] ?: BackendStub.fail(1001, "活动记录不存在")
        if (s.owner != call.user()) BackendStub.fail(1003, "没有操作权限")
        return s
    }

    /** Checks a submission body and writes it into [target] (a new one when null). */
    private fun fill(call: Call, target: Submission?): Submission {
        val user = call.user()
        val body = call.body
        val place = body.text("placeId")?.let(places::get)?.takeIf { visible(it, user) && it.status != "REJECTED" }
            ?: BackendStub.fail(1001, "活动地点不存在或未通过审核")
        val title = body.text("title") ?: BackendStub.fail(1001, "请填写活动名称")
        if (title.length > 60) BackendStub.fail(1001, "活动名称最多 60 个字")
        val category = body.text("category")?.takeIf { label(it) != null } ?: BackendStub.fail(1001, "活动分类无效")
        val start = time(body.string("startAt"))
        val end = time(body.string("endAt"))
        if (!end.isAfter(start)) BackendStub.fail(1001, "结束时间须晚于开始时间")
        if (!end.isAfter(now())) BackendStub.fail(1001, "结束时间必须晚于当前时间")
        val fee = body.string("feeStatus")?.takeIf { it in setOf("FREE", "PAID", "MIXED", "UNKNOWN") } ?: BackendStub.fail(1001, "费用状态无效")
        val feeText = body.text("feeText")
        if (fee in setOf("PAID", "MIXED") && feeText == null) BackendStub.fail(1001, "请填写费用说明")
        val coverKey = body.text("coverKey")
        if (coverKey != null && covers[coverKey]?.owner != user) BackendStub.fail(1001, "海报不存在，请重新上传")
        val tags = (body["interestTags"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.content }
        val s = target ?: Submission(
            "s${nextId.incrementAndGet()}", user, body.text("requestId"), place.id, title, category, null, start, end,
            fee, null, null, null, null, tags, null,
        )
        s.placeId = place.id; s.title = title; s.category = category; s.detail = body.text("detail")
        s.startAt = start; s.endAt = end; s.feeStatus = fee; s.feeText = feeText
        s.registrationUrl = https(body.text("registrationUrl"), "报名链接"); s.registrationText = body.text("registrationText")
        s.sourceUrl = https(body.text("sourceUrl"), "原帖链接"); s.interestTags = tags; s.coverKey = coverKey
        return s
    }

    private fun uploadCover(call: Call): JsonObject {
        val user = call.user()
        val boundary = call.request.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            ?.takeIf { it.isNotEmpty() } ?: BackendStub.fail(1001, "请上传图片文件")
        var cover: Cover? = null
        MultipartReader(call.request.body.clone(), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                if (part.headers["Content-Disposition"]?.contains("name=\"file\"") != true) continue
                val type = part.headers["Content-Type"].orEmpty().substringBefore(';').trim()
                val bytes = part.body.readByteArray()
                val png = bytes.size > 8 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()
                val jpeg = bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()
                if (bytes.size > 5 * 1024 * 1024 || !(type == "image/png" && png || type == "image/jpeg" && jpeg)) {
                    BackendStub.fail(1001, "照片须为不超过 5 MB 的有效 PNG 或 JPEG，像素总数不能超过 1500 万")
                }
                cover = Cover(UUID.randomUUID().toString().replace("-", ""), user, type, bytes)
            }
        }
        val stored = cover ?: BackendStub.fail(1001, "请上传图片文件")
        covers[stored.key] = stored
        return buildJsonObject {
            put("coverKey", stored.key)
            put("previewUrl", stored.path)
        }
    }

    fun register() {
        backend.route("GET", "activities/cities") {
            JsonArray(cities.map { c ->
                buildJsonObject {
                    put("code", c.code); put("name", c.name); put("provinceName", c.provinceName); put("pinyin", c.pinyin)
                }
            })
        }
        backend.route("GET", "activities/categories") { call ->
            val city = city(call.query("cityCode") ?: "nanjing")
            val now = now()
            val counts = listed.values.filter { it.cityCode == city.code && live(it, now) }.groupingBy { it.category }.eachCount()
            buildJsonObject {
                put("total", counts.values.sum())
                put("categories", JsonArray(categories.filter { it.code in counts }.map { c ->
                    buildJsonObject { put("code", c.code); put("label", c.label); put("count", counts.getValue(c.code)) }
                }))
            }
        }
        backend.route("GET", "activities/categories/catalog") {
            JsonArray(categories.map { c ->
                buildJsonObject {
                    put("category", c.code); put("label", c.label); put("supportsCoed", c.supportsCoed); put("coedLabel", c.coedLabel)
                }
            })
        }
        backend.route("GET", "activities/city") { call ->
            val city = city(call.query("cityCode") ?: "nanjing")
            val now = now()
            val found = listed.values.filter { a ->
                a.cityCode == city.code && live(a, now) &&
                    call.query("category").let { it == null || it == a.category } &&
                    call.query("feeStatus").let { it == null || it == a.feeStatus } &&
                    call.query("interestTag").let { it == null || it in a.interestTags } &&
                    call.query("sourceType").let { it == null || it == a.sourceType }
            }.sortedWith(compareBy({ it.startAt }, { it.publicId }))
            page(call, found) { itemJson(it) }
        }
        backend.route("GET", "activities/nearby") { call ->
            val lat = call.query("lat")?.toDoubleOrNull()?.takeIf { it in -90.0..90.0 } ?: BackendStub.fail(1001, "定位坐标无效")
            val lng = call.query("lng")?.toDoubleOrNull()?.takeIf { it in -180.0..180.0 } ?: BackendStub.fail(1001, "定位坐标无效")
            val radius = call.query("radiusMeters")?.toIntOrNull()?.takeIf { it in 1..50_000 } ?: BackendStub.fail(1001, "搜索半径无效")
            val now = now()
            val found = listed.values.filter { a ->
                live(a, now) && a.lat != null && a.lng != null &&
                    call.query("feeStatus").let { it == null || it == a.feeStatus } &&
                    call.query("interestTag").let { it == null || it in a.interestTags }
            }.map { it to distance(lat, lng, it.lat!!, it.lng!!) }.filter { it.second <= radius }.sortedBy { it.second }
            page(call, found) { (a, d) -> itemJson(a, d) }
        }
        backend.route("GET", "activities/places") { call ->
            val user = call.user()
            val city = city(call.query("cityCode"))
            val q = call.query("q").orEmpty().trim()
            val found = places.values.filter { p ->
                p.cityCode == city.code && visible(p, user) &&
                    (p.name.contains(q, ignoreCase = true) || p.addressText.contains(q, ignoreCase = true))
            }.sortedBy { it.name }
            page(call, found, ::placeJson)
        }
        backend.route("POST", "activities/places") { call ->
            val user = call.user()
            val body = call.body
            val requestId = body.text("requestId") ?: BackendStub.fail(1001, "缺少请求编号")
            places.values.firstOrNull { it.submittedBy == user && it.requestId == requestId }?.let { return@route placeJson(it) }
            val city = city(body.string("cityCode"))
            val name = body.text("name") ?: BackendStub.fail(1001, "请填写公开地点名称和详细地址")
            val address = body.text("addressText") ?: BackendStub.fail(1001, "请填写公开地点名称和详细地址")
            val lat = (body["lat"] as? JsonPrimitive)?.doubleOrNull
            val lng = (body["lng"] as? JsonPrimitive)?.doubleOrNull
            if ((lat == null) != (lng == null) || lat != null && (lat !in -90.0..90.0 || lng!! !in -180.0..180.0)) {
                BackendStub.fail(1001, "坐标无效")
            }
            if (places.values.any { it.cityCode == city.code && it.name == name && it.status == "APPROVED" }) {
                BackendStub.fail(1001, "该地点已公开，请直接搜索选择")
            }
            val place = Place(
                "p${nextId.incrementAndGet()}", city.code, name, address, lat, lng, "PENDING_REVIEW",
                submittedBy = user, sourceUrl = https(body.text("sourceUrl"), "场地链接"), requestId = requestId,
            )
            places[place.id] = place
            placeJson(place)
        }
        backend.route("GET", "activities/places/{id}") { call ->
            val place = places[call.param("id")]?.takeIf { visible(it, call.user()) } ?: BackendStub.fail(1001, "地点不存在")
            placeJson(place)
        }
        backend.route("GET", "activities/places/{id}/activities") { call ->
            val place = places[call.param("id")]?.takeIf { visible(it, call.user()) } ?: BackendStub.fail(1001, "地点不存在")
            val now = now()
            page(call, listed.values.filter { it.placeId == place.id && live(it, now) }.sortedBy { it.startAt }) { itemJson(it) }
        }
        backend.route("POST", "activities/submissions/cover") { call -> uploadCover(call) }
        backend.file("GET", "activity-covers/uploads/{name}") { call ->
            val cover = covers.values.firstOrNull { it.path.endsWith("/" + call.param("name")) }
            if (cover == null) MockResponse().setResponseCode(404)
            else MockResponse().setHeader("Content-Type", cover.type).setBody(Buffer().write(cover.bytes))
        }
        backend.route("GET", "activities/submissions") { call ->
            val user = call.user()
            page(call, submissions.values.filter { it.owner == user }.sortedByDescending { it.id.drop(1).toLong() }, ::submissionJson)
        }
        backend.route("POST", "activities/submissions") { call ->
            val user = call.user()
            val requestId = call.body.text("requestId") ?: BackendStub.fail(1001, "缺少请求编号")
            submissions.values.firstOrNull { it.owner == user && it.requestId == requestId }?.let { return@route submissionJson(it) }
            val s = fill(call, null)
            submissions[s.id] = s
            submissionJson(s)
        }
        backend.route("GET", "activities/submissions/{id}") { call -> submissionJson(ownSubmission(call)) }
        backend.route("PATCH", "activities/submissions/{id}") { call ->
            val s = ownSubmission(call)
            if (s.status == "OFFLINE") BackendStub.fail(1001, "活动已撤回，不能再编辑")
            if ((call.body["version"] as? JsonPrimitive)?.longOrNull != s.version) BackendStub.fail(1001, "活动已在别处修改，请刷新后重试")
            fill(call, s)
            s.status = "PENDING_REVIEW"
            s.rejectReason = null
            s.version++
            submissionJson(s)
        }
        backend.route("POST", "activities/submissions/{id}/withdraw") { call ->
            val s = ownSubmission(call)
            if (s.status !in setOf("APPROVED", "PENDING_REVIEW")) BackendStub.fail(1001, "当前状态不能撤回")
            val version = (call.body["version"] as? JsonPrimitive)?.longOrNull
            if (version != null && version != s.version) BackendStub.fail(1001, "活动已在别处修改，请刷新后重试")
            s.status = "OFFLINE"
            s.version++
            listed[s.activityId]?.listed = false
            submissionJson(s)
        }
        // Registered after the fixed paths above, which it would otherwise match.
        backend.route("GET", "activities/{publicId}") { call ->
            val activity = listed[call.param("publicId")]?.takeIf { it.listed } ?: BackendStub.fail(1001, "活动不存在或未上架")
            detailJson(activity)
        }
    }
}
