// Part of the backend stand-in (see BackendStub): accounts, SMS codes, and the access and refresh
// tokens it issues, refreshes and checks.
package com.rennolix.stub

import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Keeps accounts, SMS codes and tokens in concurrent maps and serves the auth and profile routes
 * that register() adds to a BackendStub. A code is stored under "scene:phone" with its expiry, and
 * verify() removes it, so each code works once; a resend is refused while the previous code is
 * under 60 s old, reckoned as its expiry minus the 5-minute lifetime. Tokens are random UUIDs
 * mapped to an account id: access tokens last until expireAccessTokens() clears them, and a
 * refresh token is removed when used, so it refreshes only once. Third-party logins find or create
 * a phone-less account keyed "provider:code".
 */
class Accounts {
    class Account(val id: Long, var phone: String?, var password: String? = null, val thirdParty: String? = null) {
        var nickname: String = "用户${id}"
        var avatarUrl: String? = null
        var rennolixId: String? = null
        var realnameStatus: String = "NONE"
        var noCrimeCommitted: Boolean = false
        /** When the account ID was last changed after its first setting (epoch ms), and how often. */
        var rennolixIdChangedAt: Long? = null
        var rennolixIdChangeCount: Int = 0

        /** Once set, the account ID may change once every 365 days. */
        fun rennolixIdNextChangeAt(): Long? = rennolixIdChangedAt?.plus(RENNOLIX_ID_CHANGE_INTERVAL_MS)
        fun rennolixIdCanChange(): Boolean = (rennolixIdNextChangeAt() ?: 0) <= System.currentTimeMillis()

        fun profile(): JsonObject = buildJsonObject {
            put("id", id)
            put("phone", phone)
            put("nickname", nickname)
            put("avatarUrl", avatarUrl)
            put("rennolixId", rennolixId)
            put("rennolixIdChangeCount", rennolixIdChangeCount)
            put("rennolixIdCanChange", rennolixIdCanChange())
            val next = rennolixIdNextChangeAt()?.takeIf { !rennolixIdCanChange() }
            put("rennolixIdNextChangeAt", next?.let(::isoTime))
            put(
                "rennolixIdHint",
                when {
                    rennolixId == null -> ""
                    next != null -> "rennolixId 每 365 天可修改一次，下次可修改时间 ${isoTime(next).take(10)}"
                    else -> "rennolixId 每 365 天可修改一次"
                },
            )
            put("realnameStatus", realnameStatus)
            put("noCrimeCommitted", noCrimeCommitted)
        }
    }

    private class Code(val code: String, val expiresAt: Long)

    private val random = SecureRandom()
    private val nextId = AtomicLong(10_000)
    val accounts = ConcurrentHashMap<Long, Account>()
    private val codes = ConcurrentHashMap<String, Code>()
    private val accessTokens = ConcurrentHashMap<String, Long>()
    private val refreshTokens = ConcurrentHashMap<String, Long>()

    /** The user an access token belongs to, or null for an unknown, expired or revoked token. */
    fun userFor(accessToken: String): Long? = accessTokens[accessToken]

    /** The SMS code last sent to [phone] for [scene] (what the user would read on the phone). */
    fun smsCode(phone: String, scene: String = "LOGIN"): String? = codes["$scene:$phone"]?.code

    /** Ends every access token, as their expiry would; refresh tokens stay valid. */
    fun expireAccessTokens() = accessTokens.clear()

    fun byPhone(phone: String): Account? = accounts.values.firstOrNull { it.phone == phone }

    fun create(phone: String?, password: String? = null, thirdParty: String? = null): Account =
        Account(nextId.incrementAndGet(), phone, password, thirdParty).also { accounts[it.id] = it }

    /** A new access and refresh token for [account]. */
    fun tokens(account: Account): JsonObject = buildJsonObject {
        put("accessToken", UUID.randomUUID().toString().also { accessTokens[it] = account.id })
        put("refreshToken", UUID.randomUUID().toString().also { refreshTokens[it] = account.id })
        put("needBindPhone", account.phone == null)
    }

    private fun checkPhone(phone: String?): String =
        phone?.takeIf { it.matches(Regex("1\\d{10}")) } ?: BackendStub.fail(1001, "手机号格式不正确")

    /** Sends (prints) a 6-digit code valid for 5 minutes; a second request within 60 s is refused. */
    private fun send(phone: String, scene: String) {
        val key = "$scene:$phone"
        val previous = codes[key]
        if (previous != null && previous.expiresAt - CODE_TTL_MS + RESEND_MS > System.currentTimeMillis()) {
            BackendStub.fail(1004, "操作太频繁")
        }
        val code = "%06d".format(random.nextInt(1_000_000))
        codes[key] = Code(code, System.currentTimeMillis() + CODE_TTL_MS)
        println("[backend stand-in] SMS code for $phone ($scene): $code")
    }

    /** Consumes a code: right and unexpired, or the request fails with 2001. */
    private fun verify(phone: String, scene: String, code: String?) {
        val sent = codes["$scene:$phone"]
        if (sent == null || sent.code != code || sent.expiresAt < System.currentTimeMillis()) {
            BackendStub.fail(2001, "验证码错误或已过期")
        }
        codes.remove("$scene:$phone")
    }

    private fun thirdParty(provider: String, authCode: String?): JsonObject {
        val code = authCode?.takeIf { it.isNotBlank() } ?: BackendStub.fail(1001, "授权码无效")
        // The provider's user behind a code; here the code names that user directly.
        val identity = "$provider:$code"
        val account = accounts.values.firstOrNull { it.thirdParty == identity } ?: create(null, thirdParty = identity)
        return tokens(account)
    }

    fun register(backend: BackendStub) {
        backend.route("POST", "auth/sms-code", authed = false) { call ->
            val phone = checkPhone(call.body.string("phone"))
            val scene = call.body.string("scene") ?: "LOGIN"
            if (scene == "BIND_PHONE") call.user()
            send(phone, scene)
            null
        }
        backend.route("POST", "auth/login/sms", authed = false) { call ->
            val phone = checkPhone(call.body.string("phone"))
            verify(phone, "LOGIN", call.body.string("code"))
            tokens(byPhone(phone) ?: create(phone))
        }
        backend.route("POST", "auth/login/password", authed = false) { call ->
            val account = byPhone(checkPhone(call.body.string("mobile")))
            if (account?.password == null || account.password != call.body.string("password")) BackendStub.fail(2005, "账号或密码错误")
            tokens(account)
        }
        backend.route("POST", "auth/register", authed = false) { call ->
            val phone = checkPhone(call.body.string("mobile"))
            val password = call.body.string("password").orEmpty()
            if (password.length < 8) BackendStub.fail(1001, "密码至少 8 位")
            if (byPhone(phone) != null) BackendStub.fail(2006, "该手机号已注册")
            tokens(create(phone, password))
        }
        backend.route("GET", "auth/wechat/config", authed = false) { buildJsonObject { put("enabled", true); put("appId", WECHAT_APP_ID) } }
        backend.route("POST", "auth/login/wechat", authed = false) { call -> thirdParty("wechat", call.body.string("authCode")) }
        backend.route("POST", "auth/login/alipay", authed = false) { call -> thirdParty("alipay", call.body.string("authCode")) }
        backend.route("POST", "auth/bind-phone") { call ->
            val account = accounts.getValue(call.user())
            val phone = checkPhone(call.body.string("phone"))
            verify(phone, "BIND_PHONE", call.body.string("code"))
            if (byPhone(phone) != null) BackendStub.fail(2006, "该手机号已绑定其他账号")
            account.phone = phone
            tokens(account)
        }
        backend.route("GET", "user/me") { call -> accounts.getValue(call.user()).profile() }
        backend.route("GET", "platform/trade-status") {
            buildJsonObject {
                put("paidTaskEnabled", true)
                put("paymentEnabled", false)
                put("withdrawalEnabled", !backend.wallets.paused)
                put("platformFeeEnabled", true)
                put("withdrawalRateBps", backend.wallets.rateBps)
            }
        }
        backend.route("POST", "auth/token/refresh", authed = false) { call ->
            val userId = call.body.string("refreshToken")?.let(refreshTokens::remove) ?: BackendStub.fail(1002, "登录已过期")
            tokens(accounts.getValue(userId))
        }
    }

    companion object {
        const val WECHAT_APP_ID = "wx0stand0in0app0id"
        private const val CODE_TTL_MS = 5 * 60_000L
        private const val RESEND_MS = 60_000L
        const val RENNOLIX_ID_CHANGE_INTERVAL_MS = 365L * 24 * 3600_000

        /** Local time in the app's zone as the server writes it, e.g. "2026-07-05T12:19:56". */
        fun isoTime(epochMs: Long): String = java.time.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(
            java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(epochMs), java.time.ZoneId.of("Asia/Shanghai")).withNano(0),
        )
    }
}
