// Part of the backend stand-in (see BackendStub): certificates for serving it over https, made
// afresh for each run with OkHttp's okhttp-tls, and the trust this process gives the stand-in's hosts.
package com.rennolix.stub

import java.io.File
import java.security.KeyStore
import java.security.cert.X509Certificate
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

    /** Makes the TLS clients this JVM builds from now on trust [root] too. */
    fun trustInThisJvm() = trust("stand-in", root.certificate)

    companion object {
        private const val PASSWORD = "stand-in"

        /**
         * Adds [certificate] to what the TLS clients this JVM builds from now on trust (OkHttp's
         * defaults read the default trust store): the store in use, or the JDK's, is copied with it
         * into a file that becomes the default store, as a test device is given a certificate.
         */
        @Synchronized
        fun trust(alias: String, certificate: X509Certificate) {
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            val current = File(System.getProperty("javax.net.ssl.trustStore") ?: File(System.getProperty("java.home"), "lib/security/cacerts").path)
            if (current.exists()) {
                val old = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType") ?: KeyStore.getDefaultType())
                current.inputStream().use { old.load(it, (System.getProperty("javax.net.ssl.trustStorePassword") ?: "changeit").toCharArray()) }
                old.aliases().toList().forEach { name -> old.getCertificate(name)?.let { store.setCertificateEntry(name, it) } }
            }
            store.setCertificateEntry(alias, certificate)
            val file = File.createTempFile("stand-in-trust", ".p12").apply { deleteOnExit() }
            file.outputStream().use { store.store(it, PASSWORD.toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
        }
    }
}
