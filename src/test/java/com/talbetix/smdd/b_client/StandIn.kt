package com.talbetix.smdd.b_client

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.StandInServer
import com.talbetix.smdd.b_client.http.ServerConfig
import com.talbetix.smdd.b_client.http.clearCookie
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The backend stand-in for the app's tests: one server per test sandbox (the app's Retrofit clients are
 * made once, on first use), and the app pointed at it, as the app's start does.
 */
object StandIn {
    val server: StandInServer by lazy { StandInServer(stepMillis = 300).start() }

    /** Points the app at the stand-in and drops any session left by an earlier test. */
    fun use(): StandInServer {
        ServerConfig.baseUrl = server.baseUrl
        ServerConfig.wsUrl = server.wsUrl
        clearCookie()
        return server
    }
}

/** Waits, running what is posted to the main looper (where the app's results land), until the condition holds. */
fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        shadowOf(Looper.getMainLooper()).idle()
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The activity that the given one started last (null when none). */
fun Activity.startedIntent(): Intent? = shadowOf(this).peekNextStartedActivity()

/** The texts the screen shows, in layout order. */
fun View.shownTexts(): List<String> = when {
    !isShown -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

/** The last toast's text (the app's toasts carry their own view). */
fun lastToast(): String? = ShadowToast.getLatestToast()?.let { toast ->
    toast.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
}
