/*
 * Checks hostnames by rejecting a null or empty hostname or a null session, and otherwise defers
 * to HttpsURLConnection's default verifier.
 */
package com.talbetix.smdd.b_client.http

import android.text.TextUtils
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * host 校验
 */
class SdcHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        return !TextUtils.isEmpty(hostname) && session != null &&
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
