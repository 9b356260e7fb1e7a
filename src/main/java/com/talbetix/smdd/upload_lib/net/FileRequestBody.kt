/*
 * Wraps an InputStream as an OkHttp request body of raw octet-stream bytes, so the stream's
 * contents are copied straight into the request when OkHttp writes it.
 */
package com.talbetix.smdd.upload_lib.net

import java.io.IOException
import java.io.InputStream

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly

import okio.BufferedSink
import okio.Source
import okio.source

class FileRequestBody(private val inputStream: InputStream) : RequestBody() {

    override fun contentType(): MediaType? {
        return "application/octet-stream".toMediaTypeOrNull()
    }

    /**
     * Reports the byte count from available(), and falls back to 0 if the stream throws an
     * IOException.
     */
    override fun contentLength(): Long {
        return try {
            inputStream.available().toLong()
        } catch (e: IOException) {
            0
        }
    }

    override fun writeTo(sink: BufferedSink) {
        var source: Source? = null
        try {
            source = inputStream.source()
            sink.writeAll(source)
        } finally {
            source!!.closeQuietly()
        }
    }
}
