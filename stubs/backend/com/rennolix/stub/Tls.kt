// Part of the backend stand-in (see BackendStub): certificates for serving it over https, made
// afresh for each run with OkHttp's okhttp-tls, and the trust a test gives them.
package com.rennolix.stub

import java.io.File
import java.security.KeyStore
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

class Tls {
    val root: HeldCertificate = HeldCertificate.Builder().certificateAuthority(0).commonName("backend stand-in").build()
    private val leaf = HeldCertificate.Builder()
        .signedBy(root)
        .commonName("localhost")
        .addSubjectAlternativeName("localhost")
        .addSubjectAlternativeName("127.0.0.1")
        .build()
    val server: HandshakeCertificates = HandshakeCertificates.Builder().heldCertificate(leaf).build()

    /**
     * Makes the TLS clients this JVM builds from now on trust [root], and only it: the default
     * trust store becomes a file that holds it. For tests, which talk to the stand-in alone.
     */
    fun trustInThisJvm() {
        val password = "stand-in".toCharArray()
        val store = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("stand-in", root.certificate)
        }
        val file = File.createTempFile("stand-in-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, password) }
        System.setProperty("javax.net.ssl.trustStore", file.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", String(password))
    }
}
