/*
 * Robolectric tests of the sign-up screen, run against the server that StandIn.use returns. They
 * cover the path from the login screen to sign-up and back to a successful login, the agreement
 * links, the form rules that switch the send and submit buttons on and off, and two server
 * refusals. sendCode types a number, taps send and blocks until the expected toast appears. fill
 * types the code and both passwords. Submit stays off until a code has been sent, so sendCode must
 * come before fill and submit.
 */
package com.talbetix.smdd.b_client.ui.register

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import backend.StandInServer
import com.talbetix.smdd.b_client.type
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.user_info.CertificationActivity
import com.talbetix.smdd.b_client.ui.web_view.WEB_VIEW_URL
import com.talbetix.smdd.b_client.waitFor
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
class SignUpActivityTest {
    /**
     * This is an 11-digit number that is not yet registered. The form test shows that 10 digits
     * keep send off in the default country.
     */
    private val mobile = "13900001111"
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // The returned server is kept so that tests can read the SMS code it issued.
        server = StandIn.use()
    }

    /**
     * Opens sign-up from its own intent, without going through the login screen.
     */
    private fun open() = Robolectric.buildActivity(SignUpActivity::class.java,
        SignUpActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()

    private fun Activity.button(id: Int) = findViewById<Button>(id)

    /**
     * Success and refusal both end at the waitFor below. The expected toast text is what tells the
     * two apart.
     */
    private fun Activity.sendCode(number: String, toast: String) {
        type(R.id.sign_up_mobile, number)
        button(R.id.sign_up_send_sms).performClick()
        waitFor { lastToast() == toast }
    }

    /**
     * repeat defaults to password, so most calls fill a matching pair. Pass a different repeat to
     * make the two fields disagree.
     */
    private fun Activity.fill(code: String, password: String, repeat: String = password) {
        type(R.id.sign_up_sms_code, code)
        type(R.id.sign_up_password, password)
        type(R.id.sign_up_password_repeat, repeat)
    }

    @Test
    fun signUpWithTheSmsCodeThenLoggingInWorks() {
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            LoginActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()
        login.button(R.id.sign_up).performClick()
        // Built from the intent that login's sign-up button started, so this also checks that the
        // button opens sign-up.
        val activity = Robolectric.buildActivity(SignUpActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // spaces around the number are typed too
        activity.sendCode(" $mobile ", activity.getString(R.string.send_sms_success))
        // After a successful send, the button is disabled and its label becomes a countdown
        // starting with "(".
        val send = activity.button(R.id.sign_up_send_sms)
        assertFalse(send.isEnabled)
        assertTrue(send.text.startsWith("("))
        // The code is looked up by the trimmed number, so a non-null result shows the typed spaces
        // were removed before sending. The !! fails here if no code was issued.
        activity.fill(server.smsCode(mobile)!!, "abc123")
        assertTrue(activity.button(R.id.sign_up_submit).isEnabled)
        activity.button(R.id.sign_up_submit).performClick()
        // Submitting is asynchronous. The screen finishes only once the server accepts the
        // sign-up.
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.sign_up_success), lastToast())

        // The login screen built at the start of the test is still alive, so it is reused with the
        // new credentials.
        login.type(R.id.login_username, mobile)
        login.type(R.id.login_password, "abc123")
        login.button(R.id.login_button).performClick()
        // Login moves on to another screen, so the test waits for a started intent rather than a
        // toast.
        waitFor { login.startedIntent() != null }
        // a new account has sent no papers yet
        assertEquals(CertificationActivity::class.java.name, login.startedIntent()!!.component!!.className)
        assertEquals(login.getString(R.string.finish_user_info), lastToast())
        // AccountManager now holds the session for the number that just signed up.
        assertTrue(AccountManager.isLogin)
        assertEquals(mobile, AccountManager.username)
    }

    @Test
    fun theAgreementLinksOpenTheirPages() {
        val activity = open()
        val agreement = activity.findViewById<TextView>(R.id.agreement)
        val text = agreement.text as Spanned
        // Clicks each ClickableSpan in the order getSpans returns them and collects the URL extra
        // of the screen each one starts. The expected list therefore has the phone agreement
        // before the privacy one.
        val urls = text.getSpans(0, text.length, ClickableSpan::class.java).map {
            it.onClick(agreement)
            shadowOf(activity).nextStartedActivity.getStringExtra(WEB_VIEW_URL)
        }
        assertEquals(listOf("https://host.example/cps/policy/phone", "https://host.example/cps/policy/privacy"), urls)
    }

    @Test
    fun theFormChecksKeepTheButtonsOffUntilEachPasses() {
        val activity = open()
        val send = activity.button(R.id.sign_up_send_sms)
        val submit = activity.button(R.id.sign_up_submit)
        // Ten digits is one short of the default country's length, so send stays off.
        activity.type(R.id.sign_up_mobile, "1390000111")
        assertFalse(send.isEnabled)
        // a Hong Kong number has 8 digits
        val spinner = activity.findViewById<Spinner>(R.id.country_spinner)
        // Index 1 is the country whose numbers have 8 digits. Idling the main looper lets the
        // spinner's selection callback run before anything is typed.
        spinner.setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        activity.type(R.id.sign_up_mobile, "51234567")
        assertTrue(send.isEnabled)
        // Switching back to the default country while the 8-digit number is still typed turns send
        // off again. The length check therefore reruns on a country change, not only on typing.
        spinner.setSelection(0)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(send.isEnabled)

        activity.type(R.id.sign_up_mobile, mobile)
        activity.fill("123456", "abc123")
        assertFalse(submit.isEnabled) // no code sent yet
        activity.sendCode(mobile, activity.getString(R.string.send_sms_success))
        // A five-digit code keeps submit off, while the six-digit one below passes.
        activity.fill("12345", "abc123")
        assertFalse(submit.isEnabled)
        // An all-digit password puts the password_incorrect error on the field and keeps submit
        // off. abc123 passes.
        activity.fill("123456", "123456")
        assertEquals(activity.getString(R.string.password_incorrect), activity.findViewById<EditText>(R.id.sign_up_password).error)
        assertFalse(submit.isEnabled)
        // A repeat that differs from the password by one character keeps submit off.
        activity.fill("123456", "abc123", "abc124")
        assertFalse(submit.isEnabled)
        activity.fill("123456", "abc123")
        assertTrue(submit.isEnabled)
    }

    @Test
    fun aRegisteredNumberOrAWrongCodeIsRefused() {
        val registered = open()
        // DEMO_MOBILE is already registered on the server, which answers the send with its own
        // refusal text instead of send_sms_success.
        registered.sendCode(StandIn.DEMO_MOBILE, "该手机号已注册")
        // After a refused send, the button is enabled again right away.
        assertTrue(registered.button(R.id.sign_up_send_sms).isEnabled)

        val activity = open()
        activity.sendCode(mobile, activity.getString(R.string.send_sms_success))
        activity.fill("000000", "abc123")
        activity.button(R.id.sign_up_submit).performClick()
        // The server refuses the wrong code, and its message comes back as the toast. The screen
        // stays open.
        waitFor { lastToast() == "验证码错误" }
        assertFalse(activity.isFinishing)
        // The latest dialog, the one shown during the submit, is closed again after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
