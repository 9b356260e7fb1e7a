/*
 * Robolectric test of logging out from settings and of what a server call does afterwards. The
 * logout helper finds the logout row by its text, presses one button of the confirm dialog and
 * idles the main looper. The test cancels first, then confirms. It then checks the cleared
 * AccountManager fields and the login screen, opens messages to see the refused call and its
 * redirect to login, and logs in again to see messages load.
 */
package com.talbetix.smdd.b_client.ui.setting

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.message.MessageActivity
import com.talbetix.smdd.b_client.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingLogoutTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    /**
     * Searches depth-first; the first TextView whose whole text matches wins.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun SettingActivity.logout(which: Int) {
        window.decorView.withText(getString(R.string.logout_))!!.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(which).performClick()
        // Idling runs whatever the button posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun messages() = Robolectric.buildActivity(MessageActivity::class.java,
        MessageActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()

    @Test
    fun logOutClearsTheAccountOpensLoginAndLaterCallsAreRefusedUntilTheNextLogin() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java,
            SettingActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()
        // Cancelling starts no screen and leaves the session in place.
        setting.logout(DialogInterface.BUTTON_NEGATIVE)
        assertNull(setting.startedIntent())
        setting.logout(DialogInterface.BUTTON_POSITIVE)
        // Login is built from the intent that settings started.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        assertTrue(setting.isFinishing)
        assertFalse(AccountManager.isLogin)
        assertEquals("", AccountManager.userId)
        assertEquals(-1, AccountManager.info_status)
        // Logout clears the session fields but keeps the username, which the login screen fills
        // in.
        assertEquals(StandIn.DEMO_MOBILE, login.findViewById<EditText>(R.id.login_username).text.toString())

        // a screen that asks the server (through BaseVMFragment) is refused and goes to login
        val refused = messages()
        // Messages asks the server on start, and without a session that call is refused.
        waitFor { refused.startedIntent() != null }
        val intent = shadowOf(refused).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // NEW_TASK together with CLEAR_TASK makes login the only activity in a fresh task, so back
        // cannot return to the refused screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertEquals(refused.getString(R.string.go_login), lastToast())
        assertTrue(refused.isFinishing)

        // Logging in again in the same process is enough for messages to load, so the refusal
        // depended only on the missing session.
        StandIn.login()
        val shown = messages()
        // Waits for text from the server's message data to appear, and checks that no redirect
        // follows.
        waitFor { shown.window.decorView.shownTexts().any { it.contains("欢迎入驻平台") } }
        assertNull(shown.startedIntent())
    }
}
