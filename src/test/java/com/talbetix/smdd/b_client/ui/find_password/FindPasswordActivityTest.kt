/*
 * Tests the password-reset screen against the StandIn server: sending an SMS code, the field
 * checks that enable the send and submit buttons, and the reset itself. The main path reaches the
 * screen through the login screen's link and resets with the code the server recorded. It then
 * logs in through the still-open login screen with the new password and checks through
 * LoginRepository that the old password is refused. The helpers type through the shared type
 * extension and wait for a given toast, so each step runs only after the server's reply has been
 * shown.
 */
package com.talbetix.smdd.b_client.ui.find_password

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import backend.StandInServer
import com.talbetix.smdd.b_client.type
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.repository.LoginRepository
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.home.HomeActivity
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.utils.encodePwd
import com.talbetix.smdd.b_client.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class FindPasswordActivityTest {
    /**
     * The demo account's mobile number, registered on the server.
     */
    private val demo = StandIn.DEMO_MOBILE
    /**
     * Set in setUp from the server StandIn.use returns, so tests can read the SMS code it issued.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = StandIn.use()
    }

    private fun open() = Robolectric.buildActivity(FindPasswordActivity::class.java,
        FindPasswordActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()

    private fun Activity.button(id: Int) = findViewById<Button>(id)

    /**
     * Types the number, taps send and waits for the given toast; the expected text decides which
     * server reply the caller is waiting for.
     */
    private fun Activity.sendCode(number: String, toast: String) {
        type(R.id.find_password_mobile, number)
        button(R.id.find_password_send_sms).performClick()
        waitFor { lastToast() == toast }
    }

    /**
     * repeat defaults to password, so a matching pair is typed unless a test passes a different
     * second value.
     */
    private fun Activity.fill(code: String, password: String, repeat: String = password) {
        type(R.id.find_password_sms_code, code)
        type(R.id.find_password_password, password)
        type(R.id.find_password_password_repeat, repeat)
    }

    @Test
    fun afterTheResetOnlyTheNewPasswordLogsIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            LoginActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()
        login.button(R.id.find_password).performClick()
        // The login screen's link starts this screen, and its started intent is used to build it,
        // so the link is covered too.
        val activity = Robolectric.buildActivity(FindPasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // Spaces around the number are typed on purpose, and the send must still succeed.
        activity.sendCode(" $demo ", activity.getString(R.string.send_sms_success))
        // After a successful send the send button is disabled.
        assertFalse(activity.button(R.id.find_password_send_sms).isEnabled)
        // smsCode gives the code the server recorded for this number; the !! fails the test if
        // none was sent.
        activity.fill(server.smsCode(demo)!!, "abc123")
        assertTrue(activity.button(R.id.find_password_submit).isEnabled)
        activity.button(R.id.find_password_submit).performClick()
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.reset_password_success), lastToast())

        login.type(R.id.login_username, demo)
        login.type(R.id.login_password, "abc123")
        login.button(R.id.login_button).performClick()
        waitFor { login.startedIntent() != null }
        assertEquals(HomeActivity::class.java.name, login.startedIntent()!!.component!!.className)
        assertEquals(login.getString(R.string.login_success), lastToast())
        // Logs in directly through the repository with the old password encoded by encodePwd and
        // country code 86, on the IO dispatcher; the result must be an error.
        val old = runBlocking(Dispatchers.IO) { LoginRepository().login(demo, encodePwd(demo, StandIn.DEMO_PASSWORD), "86") }
        assertTrue(old is Result.Error)
    }

    @Test
    fun theFormChecksKeepTheButtonsOffUntilEachPasses() {
        val activity = open()
        val send = activity.button(R.id.find_password_send_sms)
        val submit = activity.button(R.id.find_password_submit)
        // Ten digits is too short, so send stays disabled until the full demo number is typed.
        activity.type(R.id.find_password_mobile, "1380013800")
        assertFalse(send.isEnabled)
        activity.type(R.id.find_password_mobile, demo)
        assertTrue(send.isEnabled)
        activity.fill("123456", "abc123")
        assertFalse(submit.isEnabled) // no code sent yet
        activity.sendCode(demo, activity.getString(R.string.send_sms_success))
        // A five-digit code keeps submit off, while the six-digit codes below are accepted in
        // form.
        activity.fill("12345", "abc123")
        assertFalse(submit.isEnabled)
        // abcdef sets the password_incorrect error on the field and keeps submit off, while abc123
        // passes this check.
        activity.fill("123456", "abcdef")
        assertEquals(activity.getString(R.string.password_incorrect), activity.findViewById<EditText>(R.id.find_password_password).error)
        assertFalse(submit.isEnabled)
        // A repeat that differs by one character keeps submit off; the matching pair on the next
        // fill enables it.
        activity.fill("123456", "abc123", "abc124")
        assertFalse(submit.isEnabled)
        activity.fill("123456", "abc123")
        assertTrue(submit.isEnabled)
    }

    @Test
    fun anUnregisteredNumberOrAWrongCodeIsRefused() {
        val unknown = open()
        // An unregistered number gets the server's refusal toast, and the send button stays
        // enabled for another try.
        unknown.sendCode("13900001111", "该手机号未注册")
        assertTrue(unknown.button(R.id.find_password_send_sms).isEnabled)

        val activity = open()
        activity.sendCode(demo, activity.getString(R.string.send_sms_success))
        activity.fill("000000", "abc123")
        activity.button(R.id.find_password_submit).performClick()
        // A wrong code is refused by the server. The screen stays open, the latest dialog is no
        // longer showing, and the old password still logs in.
        waitFor { lastToast() == "验证码错误" }
        assertFalse(activity.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        val stillOld = runBlocking(Dispatchers.IO) { LoginRepository().login(demo, encodePwd(demo, StandIn.DEMO_PASSWORD), "86") }
        assertTrue(stillOld is Result.Success)
    }
}
