package com.talbetix.smdd.b_client.http.interceptors

/**
 * Told how many bytes of a response body have been read; done is true once the body is exhausted.
 */
interface ProgressListener {
    fun update(url: String?, bytesRead: Long, contentLength: Long, done: Boolean)
}
