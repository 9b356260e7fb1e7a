/*
 * Checks LoginActivity against StandIn.server in three cases. The demo account logs in and leads
 * to HomeActivity. A wrong password leaves the user logged out with the button usable again. The
 * form keeps the login button off until the phone number fits the selected country and the
 * password passes its rule. Text is entered with the type helper, and startedIntent reports what
 * the activity launched.
 */
package com.talbetix.smdd.b_client.ui.login

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.talbetix.smdd.b_client.type
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.home.HomeActivity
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
    }

    private fun open() = Robolectric.buildActivity(LoginActivity::class.java,
        LoginActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()


    @Test
    fun theDemoAccountTypedIntoTheFormLogsInToHome() {
        val activity = open()
        activity.type(R.id.login_username, StandIn.DEMO_MOBILE)
        activity.type(R.id.login_password, StandIn.DEMO_PASSWORD)
        val button = activity.findViewById<Button>(R.id.login_button)
        // Both demo credentials pass the form checks, so the button is enabled before the click.
        assertTrue(button.isEnabled)
        button.performClick()
        // The login reply arrives asynchronously, so the test waits for the start of HomeActivity.
        waitFor { activity.startedIntent() != null }
        assertEquals(HomeActivity::class.java.name, activity.startedIntent()!!.component!!.className)
        assertTrue(AccountManager.isLogin)
    }

    @Test
    fun aWrongPasswordIsRefusedAndTheButtonComesBack() {
        AccountManager.username = StandIn.DEMO_MOBILE
        val activity = open()
        // A username already stored in AccountManager fills the field when the activity opens.
        assertEquals(StandIn.DEMO_MOBILE, activity.findViewById<EditText>(R.id.login_username).text.toString())
        activity.type(R.id.login_password, "abc999")
        val button = activity.findViewById<Button>(R.id.login_button)
        button.performClick()
        waitFor { lastToast() == "账号或密码错误" }
        // After the refusal the button is enabled again, the latest dialog is no longer showing
        // and nothing was started.
        assertTrue(button.isEnabled)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(activity.startedIntent())
        assertFalse(AccountManager.isLogin)
    }

    @Test
    fun theFormChecksKeepTheButtonOffUntilBothFieldsPass() {
        val activity = open()
        val button = activity.findViewById<Button>(R.id.login_button)
        activity.type(R.id.login_username, "1380013800")
        activity.type(R.id.login_password, "abc123")
        // A 10-digit number fails the phone check even with a valid password.
        assertFalse(button.isEnabled)
        activity.type(R.id.login_username, StandIn.DEMO_MOBILE)
        assertTrue(button.isEnabled)
        activity.type(R.id.login_password, "123456") // no letter
        assertFalse(button.isEnabled)
        activity.type(R.id.login_password, "abc12")
        // abc12 fails and abc123 passes, and the only difference between them is one more
        // character.
        assertFalse(button.isEnabled)
        activity.type(R.id.login_password, "abc123")
        assertTrue(button.isEnabled)
        // a mainland number is not a Hong Kong one
        activity.findViewById<Spinner>(R.id.country_spinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(button.isEnabled)
        // Under the new country selection an 8-digit number passes.
        activity.type(R.id.login_username, "51234567")
        assertTrue(button.isEnabled)
        // The clear button empties the field, hides itself and turns the login button off again.
        activity.findViewById<View>(R.id.login_username_clear).performClick()
        assertEquals("", activity.findViewById<EditText>(R.id.login_username).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.login_username_clear).visibility)
        assertFalse(button.isEnabled)
    }
}
