/*
 * Sends an InputStream as an application/octet-stream OkHttp request body, reporting available()
 * as its length and copying the whole stream into the sink in writeTo.
 */
package com.talbetix.smdd.b_client.utils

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
     * available() only counts bytes readable without blocking, so the length can differ from the
     * full content, and an IOException gives 0.
     */
    override fun contentLength(): Long = try {
        // 从输入流中获取文件大小
        inputStream.available().toLong()
    } catch (e: IOException) {
        0L
    }

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // Closing the okio source also closes inputStream, so the body can be written only once.
        var source: Source? = null
        try {
            // 将输入流转移到BufferedSink
            source = inputStream.source()
            sink.writeAll(source)
        } finally {
            // 关闭资源
            source!!.closeQuietly()
        }
    }
}
