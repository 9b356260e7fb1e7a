package com.talbetix.smdd.b_client

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import backend.StandInServer
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.data.repository.LoginRepository
import com.talbetix.smdd.b_client.http.ServerConfig
import com.talbetix.smdd.b_client.http.clearCookie
import com.talbetix.smdd.b_client.utils.countryCode
import com.talbetix.smdd.b_client.utils.encodePwd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The backend stand-in for the app's tests: one server per test sandbox (the app's Retrofit clients are
 * made once, on first use), and the app pointed at it, as the app's start does.
 */
object StandIn {
    val server: StandInServer by lazy { StandInServer(stepMillis = 300).start() }

    const val DEMO_MOBILE = "13800138000"
    const val DEMO_PASSWORD = "demo1234"

    /**
     * Points the app at a fresh stand-in (the seed's data) and drops any session left by an earlier test.
     * FileProvider keeps its roots in a static map, and every test has new app dirs: the last test's go too.
     */
    fun use(): StandInServer {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        ServerConfig.baseUrl = server.baseUrl
        ServerConfig.wsUrl = server.wsUrl
        server.reset()
        clearCookie()
        return server
    }

    /** Logs in through the app's own repository and keeps the account as the login screen does. */
    fun login(mobile: String = DEMO_MOBILE, password: String = DEMO_PASSWORD): UserInfoModel {
        val result = runBlocking(Dispatchers.IO) {
            LoginRepository().login(mobile, encodePwd(mobile, password), countryCode(AppContext.getString(R.string.China)))
        }
        val user = (result as Result.Success).data
        AccountManager.userId = user.userId ?: ""
        AccountManager.username = user.username ?: ""
        AccountManager.info_status = user.status
        AccountManager.isLogin = true
        return user
    }
}

/** Types into a form field. */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** The text a view shows. */
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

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

/** Like waitFor, but with the main looper's clock moving on (frames, delayed posts) while it waits. */
fun settleUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
}

/** The fragments the manager holds and, below each, those it holds itself (a pager fragment's pages). */
fun FragmentManager.allFragments(): List<Fragment> = fragments.flatMap { listOf(it) + it.childFragmentManager.allFragments() }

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
