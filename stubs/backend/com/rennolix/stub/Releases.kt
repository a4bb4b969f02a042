// Part of the backend stand-in (see BackendStub): app releases for the update check and its long poll,
// their APKs served over https by the stand-in's file host (MediaHost).
package com.rennolix.stub

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Releases(private val backend: BackendStub) {
    class Release(val build: Int, val versionName: String, val notes: String, val url: String)

    private val published = mutableListOf<Release>()

    /** Publishes a release; waiting long polls see it at once. */
    fun publish(build: Int, versionName: String, notes: String, url: String) {
        synchronized(published) { published += Release(build, versionName, notes, url) }
        backend.wake()
    }

    private val apks = ConcurrentHashMap<String, ByteArray>()

    /**
     * Publishes a release whose link is the APK [apk], served over https (as release links are) by
     * the stand-in's file host. Returns the link.
     */
    fun publishApk(build: Int, versionName: String, notes: String, apk: ByteArray): String {
        val name = "rennolix-$build.apk"
        apks[name] = apk
        MediaHost.serve("releases/", "application/vnd.android.package-archive") { apks[it] }
        val url = MediaHost.url("releases/$name")
        publish(build, versionName, notes, url)
        return url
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
