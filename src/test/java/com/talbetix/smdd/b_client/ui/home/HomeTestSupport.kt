package com.talbetix.smdd.b_client.ui.home

import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.Account
import backend.Store
import com.talbetix.smdd.b_client.StandIn
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stand-in's data, to put the server in the state that another screen or the back office left it in. */
internal fun standInStore(): Store =
    StandIn.server.javaClass.getDeclaredField("store").run { isAccessible = true; get(StandIn.server) as Store }

internal fun demoAccount(): Account = standInStore().account(StandIn.DEMO_MOBILE)!!

/** Home as the app opens it after the login. */
internal fun openHome(): HomeActivity =
    Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()

/** The text of a view on a page ("" while that page is not shown yet). */
internal fun HomeActivity.text(id: Int): String = findViewById<TextView>(id)?.text?.toString() ?: ""

internal fun HomeActivity.click(id: Int) = findViewById<View>(id).performClick()

/** Lets frames (layout, the income's roll) run. */
internal fun settle(ms: Long = 1100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Page 1's buttons share a one-second guard against double taps: a later tap waits it out. */
internal fun pastClickGuard() = Thread.sleep(1010)
