package com.talbetix.smdd.upload_lib

import android.os.Looper
import com.talbetix.smdd.upload_lib.config.TaskConfig
import com.talbetix.smdd.upload_lib.db.AppDataBaseHelper
import com.talbetix.smdd.upload_lib.task.TaskErrorMessage
import com.talbetix.smdd.upload_lib.task.TaskResult
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Executors

/**
 * A TaskConfig that sends each part the way the app's one does (POST to the task's url with Content-MD5,
 * Authorization, Bmi-Expires and X-Content-Range): 200 → Complete, 201 → Success, any other → Error.
 */
class HttpTaskConfig(splitPath: File, splitLength: Int) : TaskConfig() {
    private val client = OkHttpClient()

    init {
        fileSplitPath = splitPath
        fileSplitLength = splitLength
        minExecuteInterval = 0
    }

    override fun upload(url: String, md5: String, authorization: String, expires: Int, range: String, file: File): TaskResult<Any?> {
        val request = Request.Builder().url(url)
            .header("Content-MD5", md5)
            .header("Authorization", authorization)
            .header("Bmi-Expires", expires.toString())
            .header("X-Content-Range", range)
            .post(file.asRequestBody("application/octet-stream".toMediaType()))
            .build()
        return try {
            client.newCall(request).execute().use {
                when (it.code) {
                    200 -> TaskResult.Complete(it.body?.string())
                    201 -> TaskResult.Success(it.body?.string())
                    else -> TaskResult.Error(TaskErrorMessage(it.code, it.message))
                }
            }
        } catch (e: Exception) {
            TaskResult.Error(TaskErrorMessage(638, e.message))
        }
    }
}

private val io = Executors.newSingleThreadExecutor()

/** Runs the block off the main thread, as the app does (Dispatchers.IO): Room refuses the main thread. */
fun <T> onIo(block: () -> T): T = io.submit(block).get()

/** Waits (idling the main looper, where task callbacks are posted) until the condition holds. */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The database helper is a process-wide singleton; each test gets its own (Robolectric gives each a new app). */
fun resetDataBaseHelper() {
    val field = AppDataBaseHelper::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as AppDataBaseHelper?)?.appDataBase?.close()
    field.set(null, null)
}
