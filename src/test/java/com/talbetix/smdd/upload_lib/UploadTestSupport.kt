package com.talbetix.smdd.upload_lib

import android.os.Looper
import com.talbetix.smdd.upload_lib.db.AppDataBaseHelper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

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
