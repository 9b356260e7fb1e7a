/*
 * Builds the platform's default X.509 trust manager and an SSLSocketFactory from it, which the
 * clients pair together.
 */
package com.talbetix.smdd.b_client.http

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * 系统默认的证书校验
 */
fun defaultTrustManager(): X509TrustManager {
    val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
    // A null KeyStore makes the factory load the system's default trusted certificates.
    factory.init(null as KeyStore?)
    // first throws NoSuchElementException if no X509TrustManager is returned.
    return factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
}

/**
 * SSLSocket
 * SSLContext
 * SSLSocketFactory
 */
fun createSSLSocketFactory(): SSLSocketFactory {
    var ssfFactory: SSLSocketFactory? = null
    try {
        val sc: SSLContext = SSLContext.getInstance("SSL")
        sc.init(
                null, arrayOf<TrustManager>(defaultTrustManager()),
                SecureRandom()
        )
        ssfFactory = sc.getSocketFactory()
    } catch (e: java.lang.Exception) {
    }
    // If getInstance or init throws, the exception is swallowed and this line throws
    // NullPointerException instead.
    return ssfFactory!!
}
