// Part of the backend stand-in (see BackendStub): the storage host that file links point at (chat
// media, the support group's QR image, release APKs). The app opens them only from https links (as
// the real backend's storage links are), so this host serves over TLS on 127.0.0.1 with a
// certificate of its own, which it adds to the JVM's trust (Tls.trust) the way a test device would
// be given the stand-in's certificate.
package com.rennolix.stub

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

object MediaHost {
    private class Source(val type: String, val lookup: (String) -> ByteArray?)

    private val sources = ConcurrentHashMap<String, Source>()

    /** Paths of the files fetched so far, oldest first. */
    val fetched: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private val server: MockWebServer by lazy {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()
        Tls.trust("rennolix-media-host", certificate.certificate)
        MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.requestUrl?.encodedPath?.removePrefix("/media/") ?: ""
                    val source = sources.entries.firstOrNull { path.startsWith(it.key) }
                    val bytes = source?.value?.lookup?.invoke(path.removePrefix(source.key))
                        ?: return MockResponse().setResponseCode(404)
                    fetched += path
                    return MockResponse().setHeader("Content-Type", source.value.type).setBody(Buffer().write(bytes))
                }
            }
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
    }

    /**
     * Serves the files under /media/[prefix] from [lookup], as [type] (the latest registration
     * wins). The host starts with the first registration, so its certificate is trusted before the
     * app's first https client is built.
     */
    fun serve(prefix: String, type: String = "application/octet-stream", lookup: (String) -> ByteArray?) {
        sources[prefix] = Source(type, lookup)
        server
    }

    fun url(path: String): String = server.url("/media/$path").toString()
}
