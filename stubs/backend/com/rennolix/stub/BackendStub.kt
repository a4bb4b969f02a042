// Stand-in for the app's backend (its real server can't be had): a small working HTTP server on
// 127.0.0.1 that serves the endpoints the app calls, doing their work on in-memory state. The start
// command and the tests run it, and point the app at it with the system property rennolix.api.base.
package com.rennolix.stub

import java.io.Closeable
import java.net.InetAddress
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** One request as a handler sees it: path parameters, query, JSON body and the signed-in user. */
class Call(
    val request: RecordedRequest,
    val params: Map<String, String>,
    val userId: Long?,
) {
    val body: JsonObject by lazy { Json.parse(request.body.clone().readUtf8()) }
    fun query(name: String): String? = request.requestUrl?.queryParameter(name)
    fun param(name: String): String = params.getValue(name)
    fun user(): Long = userId ?: throw Refused(401, "not signed in")
}

/** Ends a request early: an HTTP status, or (with status 200) a business error code. */
class Refused(val status: Int, override val message: String, val code: Int = 0) : Exception(message)

class BackendStub : Closeable {
    private val server = MockWebServer()
    private val routes = mutableListOf<Route>()
    @Volatile private var closed = false
    private val lock = Object()

    /** Accounts, sessions and SMS codes (auth endpoints). */
    val accounts = Accounts()

    /** Releases the update check and its long poll answer from. */
    val releases = Releases(this)

    init {
        accounts.register(this)
        releases.register()
    }

    val baseUrl: String get() = server.url("/api/").toString()

    fun start(): BackendStub {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() {
        closed = true
        wake()
        server.shutdown()
        releases.close()
    }

    /** Registers a handler for METHOD and a path under /api/ such as "orders/{id}/accept". */
    fun route(method: String, path: String, authed: Boolean = true, handler: (Call) -> JsonElement?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("^/api/" + path.replace(Regex("\\{\\w+}"), "([^/]+)") + "$")
        routes += Route(method, pattern, names, authed, handler)
    }

    /** Wakes long polls so they look at the state again. */
    fun wake() = synchronized(lock) { lock.notifyAll() }

    /** Waits until [ready] gives a value, the timeout passes or the server stops. */
    fun <T> await(timeoutMs: Long, ready: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        synchronized(lock) {
            while (true) {
                ready()?.let { return it }
                val left = end - System.currentTimeMillis()
                if (left <= 0 || closed) return null
                lock.wait(left)
            }
        }
    }

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: return MockResponse().setResponseCode(400)
        val matches = routes.filter { it.pattern.matches(path) }
        val route = matches.firstOrNull { it.method == request.method }
            ?: return MockResponse().setResponseCode(if (matches.isEmpty()) 404 else 405)
        val values = route.pattern.find(path)!!.groupValues.drop(1).map { java.net.URLDecoder.decode(it, "UTF-8") }
        return try {
            val userId = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let(accounts::userFor)
            if (route.authed && userId == null) throw Refused(401, "token expired or missing")
            val data = route.handler(Call(request, route.names.zip(values).toMap(), userId))
            ok(data)
        } catch (e: Refused) {
            if (e.status == 200) envelope(e.code, e.message, JsonNull) else MockResponse().setResponseCode(e.status).setBody(e.message)
        }
    }

    private class Route(
        val method: String,
        val pattern: Regex,
        val names: List<String>,
        val authed: Boolean,
        val handler: (Call) -> JsonElement?,
    )

    companion object {
        fun ok(data: JsonElement?) = envelope(0, "", data ?: JsonNull)

        fun envelope(code: Int, message: String, data: JsonElement) = MockResponse()
            .setHeader("Content-Type", "application/json")
            .setBody(buildJsonObject { put("code", code); put("message", message); put("data", data) }.toString())

        /** A business error: HTTP 200 with a non-zero code, as the app's ApiResponse reads it. */
        fun fail(code: Int, message: String): Nothing = throw Refused(200, message, code)
    }
}

object Json {
    private val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
    fun parse(text: String): JsonObject = if (text.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(text) as JsonObject
}

fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.content
