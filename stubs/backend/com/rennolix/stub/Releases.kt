// Part of the backend stand-in (see BackendStub): app releases for the update check and its long poll, and
// the release file host that serves their APKs over https.
package com.rennolix.stub

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

class Releases(private val backend: BackendStub) {
    class Release(val build: Int, val versionName: String, val notes: String, val url: String)

    private val published = mutableListOf<Release>()

    /** Publishes a release; waiting long polls see it at once. */
    fun publish(build: Int, versionName: String, notes: String, url: String) {
        synchronized(published) { published += Release(build, versionName, notes, url) }
        backend.wake()
    }

    private val apks = ConcurrentHashMap<String, ByteArray>()
    private val certificate = HeldCertificate.Builder()
        .addSubjectAlternativeName("127.0.0.1")
        .addSubjectAlternativeName("localhost")
        .build()

    /** What a client of the release file host trusts (its certificate is its own). */
    val fileHostTrust: HandshakeCertificates =
        HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()

    private var files: MockWebServer? = null

    /**
     * Publishes a release whose link is the APK [apk], served over https (as release links are) by
     * the release file host, started with the first such release. Returns the link.
     */
    fun publishApk(build: Int, versionName: String, notes: String, apk: ByteArray): String {
        val path = "/releases/youban-$build.apk"
        apks[path] = apk
        val url = fileHost().url(path).toString()
        publish(build, versionName, notes, url)
        return url
    }

    @Synchronized
    private fun fileHost(): MockWebServer = files ?: MockWebServer().also { server ->
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val apk = apks[request.requestUrl?.encodedPath] ?: return MockResponse().setResponseCode(404)
                return MockResponse()
                    .setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(Buffer().write(apk))
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        files = server
    }

    @Synchronized
    fun close() {
        files?.shutdown()
        files = null
    }

    private fun newestAfter(build: Int): Release? =
        synchronized(published) { published.filter { it.build > build }.maxByOrNull { it.build } }

    private fun answer(release: Release?): JsonObject = buildJsonObject {
        if (release != null) {
            put("update", buildJsonObject {
                put("latestBuild", release.build)
                put("versionName", release.versionName)
                put("releaseNotes", release.notes)
                put("url", release.url)
            })
        }
    }

    fun register() {
        backend.route("GET", "platform/app-update", authed = false) { call ->
            answer(newestAfter(call.query("build")?.toIntOrNull() ?: 0))
        }
        // Held open until a release newer than both builds is published, or for 20 s.
        backend.route("GET", "platform/app-update/online", authed = false) { call ->
            val after = maxOf(call.query("build")?.toIntOrNull() ?: 0, call.query("afterBuild")?.toIntOrNull() ?: 0)
            answer(backend.await(LONG_POLL_MS) { newestAfter(after) })
        }
    }

    private companion object {
        const val LONG_POLL_MS = 20_000L
    }
}
