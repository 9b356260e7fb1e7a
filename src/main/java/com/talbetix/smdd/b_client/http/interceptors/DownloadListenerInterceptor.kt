/*
 * OkHttp interceptor that replaces each response body with ProgressResponseBody. That body
 * forwards reads to the original source and reports the running byte total, tagged with the
 * request URL, after every read. Reports only happen while the consumer reads, so an unread body
 * reports nothing.
 */
package com.talbetix.smdd.b_client.http.interceptors

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer

/**
 * Wraps each response body so that reading it reports the bytes read to the listener.
 */
class DownloadListenerInterceptor(private val listener: ProgressListener) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // A response without a body is returned untouched.
        val body = response.body ?: return response
        return response.newBuilder()
            .body(ProgressResponseBody(chain.request().url.toString(), body, listener))
            .build()
    }

    private class ProgressResponseBody(
        private val url: String,
        private val body: ResponseBody,
        private val listener: ProgressListener
    ) : ResponseBody() {

        /**
         * Lazy, so the original source is wrapped only once: every source() call shares this
         * buffered source and its running total.
         */
        private val source: BufferedSource by lazy {
            object : ForwardingSource(body.source()) {
                var totalBytesRead = 0L

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    // -1 means the body is exhausted.
                    if (bytesRead != -1L) totalBytesRead += bytesRead
                    // Called after every read, including the -1 read at the end, which is the one
                    // with done true. Example: 1000 bytes read as 400, 400, 200, then -1 report
                    // 400, 800, 1000, 1000(done). contentLength is -1 when the length is unknown.
                    listener.update(url, totalBytesRead, body.contentLength(), bytesRead == -1L)
                    return bytesRead
                }
            }.buffer()
        }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source
    }
}
