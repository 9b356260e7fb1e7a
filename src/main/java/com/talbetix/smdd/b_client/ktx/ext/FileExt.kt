package com.talbetix.smdd.b_client.ktx.ext

import android.util.Base64
import java.io.File
import java.security.MessageDigest

/**
 * Creates the directory (and its parents) when it does not exist yet.
 */
fun File.ensureDir(): File {
    if (!exists()) mkdirs()
    return this
}

/**
 * MD5 of the file's content as a Content-MD5 header value: Base64 of the 16-byte digest.
 */
fun md5(file: File): String {
    val digest = MessageDigest.getInstance("MD5")
    file.inputStream().use { input ->
        val buffer = ByteArray(8192)
        var read = input.read(buffer)
        while (read != -1) {
            digest.update(buffer, 0, read)
            read = input.read(buffer)
        }
    }
    return Base64.encodeToString(digest.digest(), Base64.NO_WRAP)
}

@JvmName("md5Of")
fun File.md5(): String = md5(this)
