// Part of the backend stand-in (see BackendStub): the signed-in user's own data under user/me —
// nickname, avatar (received and served back), account ID, real-name verification, the no-crime
// commitment, friend privacy, service skills, favourites and addresses — and the user's disputes.
package com.rennolix.stub

import com.rennolix.stub.Accounts.Account
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader

class Profiles(private val backend: BackendStub) {
    /** A listing as a favourite shows it. */
    class Listed(val id: Long, val title: String, val priceCents: Long, val available: Boolean)

    class Address(val id: Long, val owner: Long, var recipient: String, var phone: String, var address: String, var label: String, var isDefault: Boolean)

    class Dispute(
        val id: Long,
        val orderId: Long,
        val parties: Set<Long>,
        val type: String,
        val reason: String,
        var status: String = "OPEN",
        var result: String? = null,
        var refundCents: Long? = null,
        var arbitrateOpinion: String? = null,
    ) {
        val disputeNo: String = "D%08d".format(id)
    }

    class Privacy(var allowGroupChat: Boolean = true, var allowPhone: Boolean = true, var allowAccount: Boolean = true, var allowShare: Boolean = true)

    /** A verification started in "aliyun" mode, waiting for the face check and the confirm. */
    class PendingRealname(val certifyId: String, val name: String, val idCardNo: String)

    private val ids = AtomicLong(500)

    /** Favourites read the market's listings; one on sale can be ordered. */
    private fun listingLookup(id: Long): Listed? =
        backend.market.listings[id]?.let { Listed(it.id, it.title, it.priceCents, it.status == "ON_SALE") }

    /** Service categories a provider can offer, by id. */
    val skillCategories = linkedMapOf(1L to "跑腿代办", 2L to "搬家搬运", 3L to "保洁家政", 4L to "陪诊陪护", 5L to "运动陪练")
    val skills = ConcurrentHashMap<Long, Set<Long>>()
    val favorites = ConcurrentHashMap<Long, MutableList<Long>>()
    val addresses = ConcurrentHashMap<Long, Address>()
    val disputes = mutableListOf<Dispute>()
    val privacy = ConcurrentHashMap<Long, Privacy>()

    /** "mock" verifies name and ID card at once; "aliyun" hands out a certifyId for the face check. */
    @Volatile var realnameMode = "mock"
    /** What Aliyun reports for a face check when the server confirms it. */
    @Volatile var faceCheckPasses = true
    val pendingRealname = ConcurrentHashMap<Long, PendingRealname>()
    /** ID card numbers verified, with the account each belongs to. */
    val verifiedIdCards = ConcurrentHashMap<String, Long>()

    private fun account(call: Call): Account = backend.accounts.accounts.getValue(call.user())

    fun privacyOf(userId: Long): Privacy = privacy.getOrPut(userId) { Privacy() }

    /** Opens a dispute between [parties] over an order (what the order's part does when one is raised). */
    fun openDispute(orderId: Long, parties: Set<Long>, type: String, reason: String): Dispute =
        Dispute(ids.incrementAndGet(), orderId, parties, type, reason).also { synchronized(disputes) { disputes += it } }

    private fun page(call: Call): Int = call.query("page")?.toIntOrNull()?.takeIf { it >= 1 } ?: 1

    private fun pageOf(items: List<JsonObject>, page: Int, pageSize: Int = PAGE_SIZE): JsonObject = buildJsonObject {
        put("list", JsonArray(items.drop((page - 1) * pageSize).take(pageSize)))
        put("total", items.size)
        put("page", page)
        put("pageSize", pageSize)
    }

    private fun addressList(owner: Long): JsonArray = buildJsonArray {
        addresses.values.filter { it.owner == owner }.sortedWith(compareByDescending<Address> { it.isDefault }.thenBy { it.id }).forEach {
            add(buildJsonObject {
                put("id", it.id)
                put("recipient", it.recipient)
                put("phone", it.phone)
                put("address", it.address)
                put("label", it.label)
                put("isDefault", it.isDefault)
            })
        }
    }

    private fun saveAddress(owner: Long, existing: Address?, body: JsonObject): JsonArray {
        val recipient = body.string("recipient")?.trim().orEmpty()
        val phone = body.string("phone")?.trim().orEmpty()
        val text = body.string("address")?.trim().orEmpty()
        val label = body.string("label")?.trim().orEmpty()
        if (recipient.isEmpty() || recipient.length > 64) BackendStub.fail(1001, "联系人不能为空且不超过 64 字")
        if (!phone.matches(Regex("1\\d{10}"))) BackendStub.fail(1001, "手机号格式不正确")
        if (text.isEmpty() || text.length > 256) BackendStub.fail(1001, "详细地址不能为空且不超过 256 字")
        if (label.length > 24) BackendStub.fail(1001, "地址标签不超过 24 字")
        synchronized(addresses) {
            val mine = addresses.values.filter { it.owner == owner }
            if (existing == null && mine.size >= MAX_ADDRESSES) BackendStub.fail(1001, "最多保存 $MAX_ADDRESSES 个地址")
            // The first address is the default; a new default takes the flag from the others, and
            // the default can't be cleared by editing it.
            val isDefault = mine.isEmpty() || (body["isDefault"] as? JsonPrimitive)?.booleanOrNull == true || existing?.isDefault == true
            if (isDefault) mine.forEach { it.isDefault = false }
            val address = existing ?: Address(ids.incrementAndGet(), owner, recipient, phone, text, label, isDefault).also { addresses[it.id] = it }
            address.recipient = recipient
            address.phone = phone
            address.address = text
            address.label = label
            address.isDefault = isDefault
        }
        return addressList(owner)
    }

    private fun ownAddress(call: Call): Address {
        val address = call.param("id").toLongOrNull()?.let(addresses::get)
        if (address == null || address.owner != call.user()) BackendStub.fail(1001, "地址不存在或已删除")
        return address
    }

    private fun favoriteState(userId: Long, listingId: Long) = buildJsonObject {
        put("favorited", favorites[userId]?.contains(listingId) == true)
    }

    /** Checks an 18-digit mainland ID card number: date of birth and the ISO 7064 check digit. */
    private fun validIdCard(number: String): Boolean {
        if (!number.matches(Regex("\\d{17}[\\dX]"))) return false
        val birth = runCatching { java.time.LocalDate.parse(number.substring(6, 14), java.time.format.DateTimeFormatter.BASIC_ISO_DATE) }.getOrNull()
        if (birth == null || birth.isAfter(java.time.LocalDate.now())) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (number[it] - '0') * weights[it] }
        return "10X98765432"[sum % 11] == number[17]
    }

    private fun verify(account: Account, idCardNo: String) {
        account.realnameStatus = "VERIFIED"
        verifiedIdCards[idCardNo] = account.id
        pendingRealname.remove(account.id)
    }

    fun register() {
        backend.route("PATCH", "user/me") { call ->
            val account = account(call)
            call.body.string("nickname")?.let { raw ->
                val nickname = raw.trim()
                if (nickname.isEmpty() || nickname.length > 64) BackendStub.fail(1001, "昵称不能为空且不超过 64 字")
                account.nickname = nickname
            }
            account.profile()
        }

        // Multipart part "file", a JPEG of at most 5 MB; stored and served back under user/avatars/.
        backend.route("POST", "user/me/avatar") { call ->
            val account = account(call)
            val boundary = call.request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
                ?: BackendStub.fail(1001, "请上传头像文件")
            var bytes: ByteArray? = null
            MultipartReader(call.request.body.clone(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    if (Regex("name=\"file\"").containsMatchIn(disposition)) bytes = part.body.readByteArray()
                }
            }
            val jpeg = bytes ?: BackendStub.fail(1001, "请上传头像文件")
            if (jpeg.size > MAX_AVATAR_BYTES) BackendStub.fail(1001, "头像不能超过 5 MB")
            if (jpeg.size < 4 || jpeg[0] != 0xFF.toByte() || jpeg[1] != 0xD8.toByte()) BackendStub.fail(1001, "头像须为 JPEG 图片")
            val path = "user/avatars/${account.id}/${UUID.randomUUID()}.jpg"
            backend.putFile(path, "image/jpeg", jpeg)
            account.avatarUrl = "/$path"
            account.profile()
        }

        backend.route("PUT", "user/rennolix-id") { call ->
            val account = account(call)
            val id = call.body.string("rennolixId")?.trim().orEmpty()
            if (!id.matches(Regex("[A-Za-z][A-Za-z0-9_-]{5,19}"))) {
                BackendStub.fail(2007, "rennolixId 须为 6–20 位，以字母开头，只含字母、数字、下划线或连字符")
            }
            synchronized(backend.accounts) {
                if (account.rennolixId.equals(id, ignoreCase = true)) BackendStub.fail(2007, "新的 rennolixId 与当前相同")
                if (backend.accounts.accounts.values.any { it !== account && it.rennolixId.equals(id, ignoreCase = true) }) {
                    BackendStub.fail(2007, "该 rennolixId 已被占用")
                }
                if (account.rennolixId != null) {
                    if (!account.rennolixIdCanChange()) BackendStub.fail(2008, "rennolixId 每 365 天只能修改一次")
                    account.rennolixIdChangedAt = System.currentTimeMillis()
                    account.rennolixIdChangeCount += 1
                }
                account.rennolixId = id
            }
            account.profile()
        }

        backend.route("POST", "user/realname/start") { call ->
            val account = account(call)
            if (account.realnameStatus == "VERIFIED") {
                return@route buildJsonObject { put("mode", realnameMode); put("status", "VERIFIED") }
            }
            val name = call.body.string("realName")?.trim().orEmpty()
            val idCardNo = call.body.string("idCardNo")?.trim()?.uppercase().orEmpty()
            if (!name.matches(Regex("[\\u4e00-\\u9fa5·]{2,20}"))) BackendStub.fail(1001, "请填写身份证上的真实姓名")
            if (!validIdCard(idCardNo)) BackendStub.fail(1001, "身份证号格式不正确")
            verifiedIdCards[idCardNo]?.takeIf { it != account.id }?.let { BackendStub.fail(2009, "该身份证已用于认证其他账号") }
            if (realnameMode == "aliyun") {
                // The face check needs the device's meta info to be set up on Aliyun's side.
                if (call.body.string("metaInfo").isNullOrBlank()) BackendStub.fail(1001, "缺少设备信息，无法发起人脸核验")
                val pending = PendingRealname("CID" + UUID.randomUUID().toString().replace("-", ""), name, idCardNo)
                pendingRealname[account.id] = pending
                account.realnameStatus = "PENDING"
                buildJsonObject { put("mode", "aliyun"); put("status", "PENDING"); put("certifyId", pending.certifyId) }
            } else {
                verify(account, idCardNo)
                buildJsonObject { put("mode", "mock"); put("status", "VERIFIED") }
            }
        }

        // Asks Aliyun (here: faceCheckPasses) for the result of the face check started last.
        backend.route("POST", "user/realname/confirm") { call ->
            val account = account(call)
            if (account.realnameStatus == "VERIFIED") return@route buildJsonObject { put("status", "VERIFIED") }
            val pending = pendingRealname[account.id] ?: BackendStub.fail(2010, "请先提交实名信息")
            if (!faceCheckPasses) {
                pendingRealname.remove(account.id)
                account.realnameStatus = "NONE"
                BackendStub.fail(2011, "人脸核验未通过，请重新认证")
            }
            verify(account, pending.idCardNo)
            buildJsonObject { put("status", "VERIFIED") }
        }

        backend.route("POST", "user/no-crime-commitment") { call ->
            val account = account(call)
            if (call.body.string("textVersion") != NO_CRIME_TEXT_VERSION) BackendStub.fail(1001, "承诺文本已更新，请重新阅读后确认")
            account.noCrimeCommitted = true
            buildJsonObject { put("noCrimeCommitted", true); put("noCrimeTextVersion", NO_CRIME_TEXT_VERSION) }
        }

        backend.route("GET", "user/me/friend-privacy") { call -> privacyJson(privacyOf(call.user())) }
        backend.route("PATCH", "user/me/friend-privacy") { call ->
            val settings = privacyOf(call.user())
            fun flag(name: String) = (call.body[name] as? JsonPrimitive)?.booleanOrNull
            flag("allowGroupChat")?.let { settings.allowGroupChat = it }
            flag("allowPhone")?.let { settings.allowPhone = it }
            flag("allowAccount")?.let { settings.allowAccount = it }
            flag("allowShare")?.let { settings.allowShare = it }
            privacyJson(settings)
        }

        backend.route("GET", "user/me/skills") { call -> skillList(call.user()) }
        backend.route("PUT", "user/me/skills") { call ->
            val chosen = (call.body["categoryIds"] as? JsonArray)?.map { (it as? JsonPrimitive)?.longOrNull ?: BackendStub.fail(1001, "服务类目无效") }
                ?: BackendStub.fail(1001, "请选择服务类目")
            if (chosen.any { it !in skillCategories }) BackendStub.fail(1001, "服务类目不存在")
            skills[call.user()] = chosen.toSet()
            skillList(call.user())
        }

        backend.route("GET", "user/me/favorites") { call ->
            val mine = favorites[call.user()].orEmpty().toList().asReversed()
            pageOf(
                mine.mapNotNull { id ->
                    val listing = listingLookup(id)
                    buildJsonObject {
                        put("id", id)
                        listing?.let { put("title", it.title); put("priceCents", it.priceCents) }
                        put("available", listing?.available == true)
                    }
                },
                page(call),
            )
        }
        backend.route("GET", "user/me/favorites/{id}") { call -> favoriteState(call.user(), call.param("id").toLong()) }
        backend.route("PUT", "user/me/favorites/{id}") { call ->
            val id = call.param("id").toLongOrNull()
            if (id == null || listingLookup(id) == null) BackendStub.fail(1001, "挂牌不存在或已删除")
            val mine = favorites.getOrPut(call.user()) { mutableListOf() }
            synchronized(mine) { if (id !in mine) mine += id }
            favoriteState(call.user(), id)
        }
        backend.route("DELETE", "user/me/favorites/{id}") { call ->
            val id = call.param("id").toLong()
            favorites[call.user()]?.let { synchronized(it) { it.remove(id) } }
            favoriteState(call.user(), id)
        }

        backend.route("GET", "user/me/addresses") { call -> addressList(call.user()) }
        backend.route("POST", "user/me/addresses") { call -> saveAddress(call.user(), null, call.body) }
        backend.route("PUT", "user/me/addresses/{id}") { call -> saveAddress(call.user(), ownAddress(call), call.body) }
        backend.route("DELETE", "user/me/addresses/{id}") { call ->
            val address = ownAddress(call)
            synchronized(addresses) {
                addresses.remove(address.id)
                // The default passes to the oldest address left.
                if (address.isDefault) addresses.values.filter { it.owner == address.owner }.minByOrNull { it.id }?.isDefault = true
            }
            addressList(call.user())
        }

        backend.route("GET", "disputes") { call ->
            val mine = synchronized(disputes) { disputes.filter { call.user() in it.parties }.asReversed() }
            pageOf(
                mine.map {
                    buildJsonObject {
                        put("id", it.id)
                        put("orderId", it.orderId)
                        put("disputeNo", it.disputeNo)
                        put("type", it.type)
                        put("reason", it.reason)
                        put("status", it.status)
                        put("result", it.result)
                        put("refundCents", it.refundCents)
                        put("arbitrateOpinion", it.arbitrateOpinion)
                    }
                },
                page(call),
            )
        }
    }

    private fun skillList(userId: Long): JsonArray = buildJsonArray {
        val chosen = skills[userId].orEmpty()
        skillCategories.forEach { (id, name) ->
            add(buildJsonObject { put("id", id); put("name", name); put("selected", id in chosen) })
        }
    }

    private fun privacyJson(settings: Privacy) = buildJsonObject {
        put("allowGroupChat", settings.allowGroupChat)
        put("allowPhone", settings.allowPhone)
        put("allowAccount", settings.allowAccount)
        put("allowShare", settings.allowShare)
    }

    companion object {
        const val PAGE_SIZE = 10
        const val MAX_ADDRESSES = 20
        const val MAX_AVATAR_BYTES = 5 * 1024 * 1024
        /** The version of the no-crime commitment text in force (the app's UserProfile default). */
        const val NO_CRIME_TEXT_VERSION = "2026-10-28"
    }
}
