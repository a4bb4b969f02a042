// Part of the backend stand-in (see BackendStub): the storage host that media links point at. The
// app opens chat media only from https links (as the real backend's signed storage links are), so
// this host serves over TLS on 127.0.0.1 with a certificate of its own, which it adds to the JVM's
// trust store the way a test device would be given the stand-in's certificate.
package com.rennolix.stub

import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

object MediaHost {
    private val sources = ConcurrentHashMap<String, (String) -> ByteArray?>()

    /** Paths of the files fetched so far, oldest first. */
    val fetched: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private val server: MockWebServer by lazy {
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build()
        trust(certificate)
        MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.requestUrl?.encodedPath?.removePrefix("/media/") ?: ""
                    val source = sources.entries.firstOrNull { path.startsWith(it.key) }
                    val bytes = source?.value?.invoke(path.removePrefix(source.key))
                        ?: return MockResponse().setResponseCode(404)
                    fetched += path
                    return MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(bytes))
                }
            }
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
    }

    /**
     * Serves the files under /media/[prefix] from [lookup] (the latest registration wins). The host
     * starts with the first registration, so its certificate is trusted before the app's first
     * https client is built.
     */
    fun serve(prefix: String, lookup: (String) -> ByteArray?) {
        sources[prefix] = lookup
        server
    }

    fun url(path: String): String = server.url("/media/$path").toString()

    /** The trust store in use (or the JDK's), plus this host's certificate. */
    private fun trust(certificate: HeldCertificate) {
        val store = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType") ?: KeyStore.getDefaultType())
        val current = System.getProperty("javax.net.ssl.trustStore")
            ?: File(System.getProperty("java.home"), "lib/security/cacerts").path
        val password = System.getProperty("javax.net.ssl.trustStorePassword") ?: "changeit"
        FileInputStream(current).use { store.load(it, password.toCharArray()) }
        store.setCertificateEntry("rennolix-media-host", certificate.certificate)
        val file = File.createTempFile("rennolix-trust", ".p12").apply { deleteOnExit() }
        val out = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        store.aliases().toList().forEach { alias -> store.getCertificate(alias)?.let { out.setCertificateEntry(alias, it) } }
        file.outputStream().use { out.store(it, password.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", password)
    }
}
