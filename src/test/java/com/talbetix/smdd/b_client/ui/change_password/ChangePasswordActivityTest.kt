/*
 * Each test registers its own account. It sends an SMS, signs up with the code the server kept,
 * and logs in, because a successful change alters that account's password. The tests cover the
 * path from settings that ends the session and switches the login password, the order in which
 * field checks show their errors, a wrong old password, and a session the server no longer knows.
 */
package com.talbetix.smdd.b_client.ui.change_password

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.StandInServer
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.repository.LoginRepository
import com.talbetix.smdd.b_client.data.repository.SendSMSRepository
import com.talbetix.smdd.b_client.data.repository.SignUpRepository
import com.talbetix.smdd.b_client.data.repository.UserInfoRepository
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.setting.SettingActivity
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
class ChangePasswordActivityTest {
    /**
     * The same mobile is passed to encodePwd at sign-up and at every login, so passwords are
     * encoded the same way each time.
     */
    private val mobile = "13900001111"
    private lateinit var server: StandInServer

    /** An account of its own (the tests change its password), logged in. */
    @Before
    fun setUp() {
        server = StandIn.use()
        runBlocking(Dispatchers.IO) {
            // The SMS must be sent first. server.smsCode(mobile) is asserted non-null with !!, and
            // sign-up takes that code.
            SendSMSRepository().sendSMS(mobile, 0, "86")
            SignUpRepository().signUp(mobile, server.smsCode(mobile)!!, encodePwd(mobile, "abc123"), "86")
        }
        StandIn.login(mobile, "abc123")
    }

    private fun open() = Robolectric.buildActivity(ChangePasswordActivity::class.java,
        ChangePasswordActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()

    /**
     * The repeat field copies the new password unless a test passes a different value.
     */
    private fun ChangePasswordActivity.fill(old: String, new: String, repeat: String = new) {
        findViewById<EditText>(R.id.old_pass).setText(old)
        findViewById<EditText>(R.id.new_pass).setText(new)
        findViewById<EditText>(R.id.repeat_new_pass).setText(repeat)
    }

    /**
     * Asserts that the button is enabled before clicking, so a refused form fails here instead of
     * doing nothing.
     */
    private fun ChangePasswordActivity.submit(): Button =
        findViewById<Button>(R.id.change_password).also { assertTrue(it.isEnabled); it.performClick() }

    /**
     * Searches depth-first for a TextView whose whole text equals text. It returns the first in
     * child order, or null if there is none.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /**
     * Logs in through the repository without any screen. The Result shows whether that password is
     * the current one.
     */
    private fun login(password: String) =
        runBlocking(Dispatchers.IO) { LoginRepository().login(mobile, encodePwd(mobile, password), "86") }

    @Test
    fun changingThePasswordEndsTheSessionAndOpensLogin() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java,
            SettingActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()
        // The settings row is found by its label. !! fails if no view shows that text.
        setting.window.decorView.withText(setting.getString(R.string.d_change_password))!!.performClick()
        // The change password screen is built from the intent that settings started, not from
        // intentFor.
        val activity = Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        assertEquals(mobile, activity.findViewById<TextView>(R.id.mobile).text.toString())
        // The old password is typed with spaces around it, and the change still succeeds.
        activity.fill(" abc123 ", "abc456")
        activity.submit()
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.reset_password_success), lastToast())
        assertEquals(LoginActivity::class.java.name, activity.startedIntent()!!.component!!.className)
        val later = runBlocking(Dispatchers.IO) { UserInfoRepository().userInfo() }
        // After the change, the old session is refused with 401.
        assertEquals(401, (later as Result.Error).exception.code)
        assertTrue(login("abc123") is Result.Error)
        assertTrue(login("abc456") is Result.Success)
    }

    @Test
    fun theFirstFailingCheckMarksItsField() {
        val activity = open()
        val old = activity.findViewById<EditText>(R.id.old_pass)
        val new = activity.findViewById<EditText>(R.id.new_pass)
        val repeat = activity.findViewById<EditText>(R.id.repeat_new_pass)
        val button = activity.findViewById<Button>(R.id.change_password)
        // A failed check shows its message on that field and keeps the submit button disabled.
        fun check(field: EditText, error: Int) {
            assertEquals(activity.getString(error), field.error)
            assertFalse(button.isEnabled)
        }
        // The steps fix one field at a time, and each time the error moves to the next failing
        // check: old, then new, then repeat.
        old.setText("abc")
        check(old, R.string.password_incorrect)
        old.setText("  ")
        check(old, R.string.old_password_empty)
        old.setText("abc123")
        check(new, R.string.new_password_empty)
        new.setText("abcdef")
        check(new, R.string.password_incorrect)
        new.setText("abc456")
        check(repeat, R.string.repeat_password_empty)
        repeat.setText("abc457")
        check(repeat, R.string.password_unequals)
        // Old, new and repeat all equal passes every other check, and still marks the new field
        // with new_password_error.
        activity.fill("abc123", "abc123")
        check(new, R.string.new_password_error)
        new.setText("abc456")
        repeat.setText("abc456")
        assertTrue(button.isEnabled)
    }

    @Test
    fun aWrongOldPasswordIsRefused() {
        val activity = open()
        activity.fill("abc999", "abc456")
        activity.submit()
        // The refusal shows as a toast. The screen stays open, no dialog is left showing, and the
        // old password still logs in.
        waitFor { lastToast() == "原密码错误" }
        assertFalse(activity.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(login("abc123") is Result.Success)
    }

    @Test
    fun aRefusedSessionSendsTheUserToLogin() {
        val activity = open()
        server.reset() // the server forgets the session
        activity.fill("abc123", "abc456")
        activity.submit()
        waitFor { activity.startedIntent() != null }
        val intent = activity.startedIntent()!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so login opens as a new task with the
        // back stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertEquals(activity.getString(R.string.go_login), lastToast())
        assertTrue(activity.isFinishing)
    }
}
