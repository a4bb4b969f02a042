// Stand-in for the app's backend (its real server can't be had): a small working HTTP server on
// 127.0.0.1 that serves the endpoints the app calls, doing their work on in-memory state. The start
// command and the tests run it, and point the app at it with the system property rennolix.api.base.
package com.rennolix.stub

import java.io.Closeable
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import javax.net.ServerSocketFactory
import kotlinx.serialization.json.JsonArray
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
import okhttp3.mockwebserver.SocketPolicy
import okio.BufferedSink
import okio.buffer
import okio.sink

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

    /**
     * One page of [items] as the list endpoints answer it: `page` counts from 1 (1 when absent or
     * below), `pageSize` is held to 1–50 ([defaultSize] when absent).
     */
    fun <T> page(items: List<T>, defaultSize: Int = 10, json: (T) -> JsonElement): JsonObject {
        val page = query("page")?.toIntOrNull()?.takeIf { it >= 1 } ?: 1
        val size = query("pageSize")?.toIntOrNull()?.coerceIn(1, 50) ?: defaultSize
        return buildJsonObject {
            put("list", JsonArray(items.drop((page - 1) * size).take(size).map(json)))
            put("total", items.size)
            put("page", page)
            put("pageSize", size)
        }
    }

    /**
     * Answers with a body the handler writes as it goes (a server-sent event stream), on the
     * connection this request came in on; the connection closes when [write] returns.
     */
    fun stream(contentType: String, write: (BufferedSink) -> Unit): Nothing {
        val socket = Connection.current.get()
        try {
            socket.sink().buffer().use { sink ->
                sink.writeUtf8("HTTP/1.1 200 OK\r\nContent-Type: $contentType\r\nConnection: close\r\n\r\n").flush()
                write(sink)
            }
        } catch (_: java.io.IOException) {
            // The client went away (a cancelled turn): the stream ends here.
        }
        throw Streamed()
    }
}

/** Ends a request whose answer [Call.stream] already wrote. */
class Streamed : Exception()

/** An accepted connection that remembers itself on the thread serving it, for [Call.stream]. */
private class Connection : Socket() {
    override fun getInputStream(): InputStream = super.getInputStream().also { current.set(this) }

    companion object {
        val current = ThreadLocal<Socket>()
        val factory = object : ServerSocketFactory() {
            override fun createServerSocket(): ServerSocket = object : ServerSocket() {
                override fun accept(): Socket = Connection().also { implAccept(it) }
            }
            override fun createServerSocket(port: Int) = createServerSocket(port, 50)
            override fun createServerSocket(port: Int, backlog: Int) = createServerSocket(port, backlog, null)
            override fun createServerSocket(port: Int, backlog: Int, address: InetAddress?) =
                createServerSocket().apply { bind(java.net.InetSocketAddress(address, port), backlog) }
        }
    }
}

/** Ends a request with a response of its own (a file rather than the JSON envelope). */
class Served(val response: MockResponse) : Exception()

/** Thrown by a handler to leave a request to the next route registered for its path. */
class Pass : Exception()

/** Ends a request early: an HTTP status, or (with status 200) a business error code. */
class Refused(val status: Int, override val message: String, val code: Int = 0, val data: JsonElement = JsonNull) : Exception(message)

class BackendStub(https: Boolean = false) : Closeable {
    private val server = MockWebServer()

    /** With https, the certificates it serves with; a client trusts [Tls.root]. */
    val tls: Tls? = if (https) Tls() else null
    private val routes = mutableListOf<Route>()
    @Volatile private var closed = false
    private val lock = Object()

    /** Accounts, sessions and SMS codes (auth endpoints). */
    val accounts = Accounts()

    /** Releases the update check and its long poll answer from. */
    val releases = Releases(this)

    /** The home page's scenes and broadcasts. */
    val home = Home(this)

    /** The assistant: threads, attachments, confirmations and its plain rule-based answers. */
    val agent = Agent(this)

    /** The listing endpoints of the assistant's publish card. */
    val agentPublish = AgentPublish(this)

    /** Files the app uploaded (covers, evidence photos), served under uploads/. */
    val uploads = Uploads(this)

    /** Categories and listings of the service market. */
    val market = Market(this)

    /** Orders on listings and their states. */
    val orders = Orders(this)

    /** Profile, account ID, real-name, privacy, skills, favourites, addresses and disputes (user/me*). */
    val profiles = Profiles(this)

    /** The support group card, its QR image and the feedback received. */
    val support = Support(this)

    /** Wallets: balances, transactions, withdrawal quotes and withdrawals. */
    val wallets = Wallets(this)

    /** Notifications per user. */
    val notifications = Notifications(this)

    /** Files received from the app (avatars, …), served back at their path under /api/. */
    private val files = java.util.concurrent.ConcurrentHashMap<String, Pair<String, ByteArray>>()

    /** Cities, listed activities, places and users' activity submissions. */
    val activities = Activities(this)

    /** Friend requests sent from an activity's group chat. */
    val activityFriendRequests = ActivityFriendRequests(this)

    /** Activity group chats: messages, mentions and their read marks. */
    val activityChats = ActivityChats(this)

    /** Chat sessions, messages and read marks; friends and share links; call signalling. */
    val chat = Chat(this)
    val friends = Friends(this, chat)
    val calls = Calls(this, chat)

    /** Uploads through presigned storage links, and order-call recordings registered on orders. */
    val recordings = Recordings(this, chat, calls)

    /** The industry catalog, feed items, follows, outcomes, preferences and alert locations. */
    val industry = Industry(this)

    init {
        accounts.register(this)
        releases.register()
        home.register()
        agent.register()
        // Before the market, to which it passes the listing requests that aren't the card's.
        agentPublish.register()
        chat.register(); friends.register(); calls.register()
        recordings.register()
        uploads.register()
        market.register()
        orders.register()
        profiles.register()
        support.register()
        wallets.register()
        notifications.register()
        activities.register()
        activityFriendRequests.register()
        activityChats.register()
        industry.register()
    }

    /** Stores [bytes] so that GET /api/[path] serves them; returns [path]. */
    fun putFile(path: String, contentType: String, bytes: ByteArray): String {
        files[path] = contentType to bytes
        return path
    }

    fun file(path: String): ByteArray? = files[path]?.second

    val baseUrl: String get() = server.url("/api/").toString()

    fun start(): BackendStub {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.serverSocketFactory = Connection.factory
        tls?.let { server.useHttps(it.server.sslSocketFactory(), false) }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return this
    }

    override fun close() {
        closed = true
        wake()
        server.shutdown()
    }

    /** Registers a handler for METHOD and a path under /api/ such as "orders/{id}/accept". */
    fun route(method: String, path: String, authed: Boolean = true, handler: (Call) -> JsonElement?) =
        respond(method, path, authed) { ok(handler(it)) }

    /** Registers a handler that writes its own response, such as the bytes of a stored file. */
    fun respond(method: String, path: String, authed: Boolean = true, handler: (Call) -> MockResponse) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val pattern = Regex("^/api/" + path.replace(Regex("\\{\\w+}"), "([^/]+)") + "$")
        routes += Route(method, pattern, names, authed, handler)
    }

    /** Like [route], but the handler answers with its own response (files it serves back). */
    fun file(method: String, path: String, authed: Boolean = false, handler: (Call) -> MockResponse) {
        route(method, path, authed) { throw Served(handler(it)) }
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
        files[path.removePrefix("/api/")]?.takeIf { request.method == "GET" }?.let { (type, bytes) ->
            return MockResponse().setHeader("Content-Type", type).setBody(okio.Buffer().write(bytes))
        }
        val matches = routes.filter { it.pattern.matches(path) }
        // A handler that throws Pass leaves the request to the next route for the same path.
        matches.filter { it.method == request.method }.dropLast(1).forEach { route ->
            try {
                return answer(route, request, path)
            } catch (_: Pass) {
            }
        }
        val route = matches.lastOrNull { it.method == request.method }
            ?: return MockResponse().setResponseCode(if (matches.isEmpty()) 404 else 405)
        return answer(route, request, path)
    }

    private fun answer(route: Route, request: RecordedRequest, path: String): MockResponse {
        val values = route.pattern.find(path)!!.groupValues.drop(1).map { java.net.URLDecoder.decode(it, "UTF-8") }
        return try {
            val userId = request.getHeader("Authorization")?.removePrefix("Bearer ")?.let(accounts::userFor)
            if (route.authed && userId == null) throw Refused(401, "token expired or missing")
            route.handler(Call(request, route.names.zip(values).toMap(), userId))
        } catch (e: Streamed) {
            MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        } catch (e: Served) {
            e.response
        } catch (e: Refused) {
            if (e.status == 200) envelope(e.code, e.message, e.data) else MockResponse().setResponseCode(e.status).setBody(e.message)
        }
    }

    private class Route(
        val method: String,
        val pattern: Regex,
        val names: List<String>,
        val authed: Boolean,
        val handler: (Call) -> MockResponse,
    )

    companion object {
        fun ok(data: JsonElement?) = envelope(0, "", data ?: JsonNull)

        fun envelope(code: Int, message: String, data: JsonElement) = MockResponse()
            .setHeader("Content-Type", "application/json")
            .setBody(buildJsonObject { put("code", code); put("message", message); put("data", data) }.toString())

        /** A business error: HTTP 200 with a non-zero code, as the app's ApiResponse reads it. */
        fun fail(code: Int, message: String, data: JsonElement = JsonNull): Nothing = throw Refused(200, message, code, data)
    }
}

object Json {
    private val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }
    fun parse(text: String): JsonObject = if (text.isBlank()) JsonObject(emptyMap()) else json.parseToJsonElement(text) as JsonObject
}

fun JsonObject.string(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.content
