/*
 * Runs the real AuthInterceptor, BusinessCodeInterceptor and TokenAuthenticator against a
 * MockWebServer, with tokens kept in a temp-file DataStore. Each test queues responses in the
 * order the chain will use them. It then reads the recorded requests back with takeRequest, so the
 * asserted order is the order in which calls reached the server. Token refresh goes to the same
 * server through SmsApi.
 */
package com.rennolix.app.core.network

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import com.rennolix.app.core.data.SmsApi
import com.rennolix.app.core.data.TokenStore
import java.io.IOException
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** The authenticated client as NetworkModule builds it: JWT, business-code check, 401 refresh. */
class AuthChainTest {
    private val server = MockWebServer()
    private val dir = Files.createTempDirectory("tokens").toFile()
    private val tokens = TokenStore(PreferenceDataStoreFactory.create { dir.resolve("t.preferences_pb") })
    /**
     * The refresh API sits on a plain OkHttpClient, so the refresh request passes through none of
     * the interceptors or the authenticator under test.
     */
    private val smsApi = RetrofitClient.create(server.url("/api/").toString(), OkHttpClient()).create(SmsApi::class.java)
    /**
     * The authenticator receives the API through a lambda rather than as an instance.
     */
    private val authenticator = TokenAuthenticator(tokens) { smsApi }
    private val client = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor(tokens))
        .addInterceptor(BusinessCodeInterceptor())
        .authenticator(authenticator)
        .build()

    @After fun tearDown() { server.shutdown(); dir.deleteRecursively() }

    /**
     * Returns only the status code; use closes the response once the code is read.
     */
    private fun call(request: Request = Request.Builder().url(server.url("/api/user/me")).build()) =
        client.newCall(request).execute().use { it.code }

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    @Test fun `a 401 refreshes once and replays with the new access token`() {
        runBlocking { tokens.save(TokenPair("old-access", "refresh-1"), startSession = true) }
        server.enqueue(json("{}", 401))
        // The refresh succeeds with a new pair, so the replay receives the third queued response.
        server.enqueue(json("""{"code":0,"data":{"accessToken":"new-access","refreshToken":"refresh-2"}}"""))
        server.enqueue(json("""{"code":0}"""))

        assertEquals(200, call())

        assertEquals("Bearer old-access", server.takeRequest().getHeader("Authorization"))
        val refresh = server.takeRequest()
        assertEquals("/api/auth/token/refresh", refresh.path)
        // The refresh body carries the stored refresh token, refresh-1.
        assertEquals("""{"refreshToken":"refresh-1"}""", refresh.body.readUtf8())
        assertEquals("Bearer new-access", server.takeRequest().getHeader("Authorization"))
        // The rotated refresh token replaces the old one in the store.
        assertEquals("refresh-2", runBlocking { tokens.refreshTokenNow() })
    }

    @Test fun `a second 401 after the replay is returned without another refresh`() {
        runBlocking { tokens.save(TokenPair("old-access", "refresh-1")) }
        server.enqueue(json("{}", 401))
        server.enqueue(json("""{"code":0,"data":{"accessToken":"new-access","refreshToken":"refresh-2"}}"""))
        server.enqueue(json("{}", 401))

        assertEquals(401, call())
        // Three requests in all: original, refresh, replay; the second 401 causes no second
        // refresh.
        assertEquals(3, server.requestCount)
    }

    @Test fun `a refused refresh clears the session`() {
        runBlocking { tokens.save(TokenPair("old-access", "refresh-1")) }
        server.enqueue(json("{}", 401))
        // The refresh endpoint answers 200 with business code 1002, which counts as a refusal.
        server.enqueue(json("""{"code":1002,"message":"expired"}"""))

        assertEquals(401, call())
        // A refused refresh wipes the stored tokens, and the original 401 is what the caller gets.
        assertFalse(runBlocking { tokens.hasTokenNow() })
    }

    @Test fun `business code 1002 in a 200 body becomes a 401`() {
        server.enqueue(json("""{"code": 1002, "message":"expired"}"""))
        assertEquals(401, call())
        // Only the exact code 1002 maps to 401; 10020 passes through as 200.
        server.enqueue(json("""{"code":10020}"""))
        assertEquals(200, call())
    }

    @Test fun `requests carry the session they were made under, and are refused under another`() {
        runBlocking { tokens.save(TokenPair("a-access", "a-refresh"), startSession = true) }
        server.enqueue(json("""{"code":0}"""))
        call()
        assertEquals("Bearer a-access", server.takeRequest().getHeader("Authorization"))

        // Tagged with an account other than the one whose session is now active.
        val stale = Request.Builder().url(server.url("/api/user/me")).tag(RequestAccount::class.java, RequestAccount("another")).build()
        val error = assertThrows(IOException::class.java) { call(stale) }
        assertEquals("Account session changed", error.message)
        // The stale request fails with IOException before it reaches the server, so the count
        // stays at the one earlier call.
        assertEquals(1, server.requestCount)
    }

    @Test fun `without a token the request goes out anonymous`() {
        server.enqueue(json("""{"code":0}"""))
        call()
        // With an empty store, no Authorization header is added at all.
        assertNull(server.takeRequest().getHeader("Authorization"))
    }
}
