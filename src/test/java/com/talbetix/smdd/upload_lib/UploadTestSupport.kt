package com.talbetix.smdd.upload_lib

import com.talbetix.smdd.upload_lib.db.AppDataBaseHelper
import java.util.concurrent.Executors

private val io = Executors.newSingleThreadExecutor()

/** Runs the block off the main thread, as the app does (Dispatchers.IO): Room refuses the main thread. */
fun <T> onIo(block: () -> T): T = io.submit(block).get()

/** The database helper is a process-wide singleton; each test gets its own (Robolectric gives each a new app). */
fun resetDataBaseHelper() {
    val field = AppDataBaseHelper::class.java.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as AppDataBaseHelper?)?.appDataBase?.close()
    field.set(null, null)
}
