package com.rennolix.app.core.network

import com.rennolix.app.core.data.SmsApi
import com.rennolix.app.core.data.TokenStore
import dagger.Lazy
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * 401 自动续期：刷新 token，刷新成功用新 access 重放原请求（最多 1 次）；
 * 请求带账号 tag（[RequestAccount]）时，要求当前 session 与之一致才刷新。
 *
 * Token 按 key 隔离，防止 401 旧 key 成功刷新后把新 key 的 refresh 覆盖掉（切账号竞态保护）。
 *
 * refreshMutex 保证：当两个请求同时 401 时，只有一个协程发起刷新，另一个等待锁，
 * 拿到锁后重新从 TokenStore 读当前 access token，发现已刷新成功就直接 retry，不重复刷新。
 */
@Singleton
class TokenAuthenticator @Inject constructor(
    private val tokenStore: TokenStore,
    private val smsApi: Lazy<SmsApi>,
) : Authenticator {

    private val refreshMutex = Mutex()

    override fun authenticate(route: Route?, response: Response): Request? = runBlocking {
        // A count of 2 or more means this 401 came from the one replay already made, so returning
        // null stops OkHttp from retrying again.
        if (responseCount(response) >= 2) return@runBlocking null
        refreshMutex.withLock {
            // 读取本次 401 请求使用的旧 access 与绑定的账号 session，交给 refreshTokenLocked 判断是否需要刷新。
            val staleToken = response.request.header("Authorization")?.removePrefix("Bearer ")
            val requestAccount = response.request.tag(RequestAccount::class.java)
            // A session key differing from the request's account tag yields null, so the 401 is
            // returned as is and no refresh is made.
            val newAccess = refreshTokenLocked(staleToken, force = false, expected = requestAccount?.session)
            newAccess?.let {
                response.request.newBuilder()
                    .header("Authorization", "Bearer $it")
                    .build()
            }
        }
    }

    /**
     * 主动续期入口。
     * 与 authenticate 共用 refreshMutex，保证同一时刻只有一条刷新链路。
     */
    suspend fun refreshAccess(): String? = refreshMutex.withLock {
        refreshTokenLocked(staleAccess = null, force = true)
    }

    /**
     * 持有 refreshMutex 期间执行刷新。无论成功失败都结束本次调用——
     * 失败时一次 applyRefresh(session, null)，绝不循环重试（杜绝 401 风暴）。
     * @param staleAccess 本次 401 持有的旧 access；取到的新值与之不同视为"已被其它链路刷新"。
     * @param force 是否跳过"已被刷新"判定直接刷新（主动续期用）；authenticate 用于判断是否可复用新 token。
     * @param expected 期望的 session key（账号快照绑定）；不匹配则放弃（用户已切号）。
     */
    private suspend fun refreshTokenLocked(
        staleAccess: String?,
        force: Boolean,
        expected: String? = null,
    ): String? {
        val session = tokenStore.sessionNow()
        if (expected != null && session.key != expected) return null
        val current = session.access
        // A current access that differs from the request's token was already refreshed by another
        // caller, so it is reused without calling the API.
        if (!force && current != null && current != staleAccess) return current

        val refresh = session.refresh
        if (refresh == null) {
            tokenStore.applyRefresh(session, null)
            return null
        }

        // 限定刷新请求 8s 超时：刷新期间持有 refreshMutex，超时或异常都视为刷新失败，避免长期占锁。
        val resp = try {
            // A timeout gives null here, and exceptions are caught below, so both end as a failed
            // refresh.
            withTimeoutOrNull(8_000) {
                smsApi.get().refreshToken(RefreshTokenRequest(refresh))
            }
        } catch (e: Exception) {
            null
        }
        // Only code 0 with non-null data counts as success.
        val pair = resp?.takeIf { it.code == 0 }?.data

        if (pair == null) {
            // 刷新失败：以 null 结果交给 TokenStore 处理本 session，不再重试
            tokenStore.applyRefresh(session, null)
            return null
        }
        // 仅在 TokenStore 接受本次刷新结果时返回新 access
        return pair.accessToken.takeIf { tokenStore.applyRefresh(session, pair) }
    }

    /** 计算响应链长度（含本次响应，通过 priorResponse 链深度）。*/
    private fun responseCount(response: Response): Int {
        // For example, a first 401 has no prior response and counts 1; the 401 from its replay
        // counts 2.
        var count = 1
        var r: Response? = response.priorResponse
        while (r != null) { count++; r = r.priorResponse }
        return count
    }
}
