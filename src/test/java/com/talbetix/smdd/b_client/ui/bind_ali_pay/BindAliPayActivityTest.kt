/*
 * Walks the Alipay binding screen. Back sends the user to LoginActivity. Confirming before
 * authorising is refused with a toast. Authorising shows the account's details and renames the
 * authorise button. Confirming after that opens HomeActivity. The final checks read both the app's
 * AccountManager state and the server's auth status through retrofit, so the binding is confirmed
 * on both sides.
 */
package com.talbetix.smdd.b_client.ui.bind_ali_pay

import android.content.Intent
import android.view.View
import com.talbetix.smdd.b_client.text
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.http.api.ServiceApi
import com.talbetix.smdd.b_client.http.retrofit
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.home.HomeActivity
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.user_info.clickText
import com.talbetix.smdd.b_client.ui.user_info.signUpFresh
import com.talbetix.smdd.b_client.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BindAliPayActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
    }

    /**
     * Opens the screen with a plain Intent rather than an intentFor helper.
     */
    private fun open() = Robolectric.buildActivity(BindAliPayActivity::class.java, Intent(AppContext, BindAliPayActivity::class.java)).setup().get()

    @Test
    fun authorisingShowsTheAlipayAccountAndConfirmingBindsItAndOpensHome() {
        // signUpFresh() runs before either screen is opened, so both of them act on the account it
        // leaves.
        signUpFresh()
        val left = open()
        // Back does not just close the screen: it starts LoginActivity and finishes.
        left.onBackPressed()
        assertEquals(LoginActivity::class.java.name, left.startedIntent()?.component?.className)
        assertTrue(left.isFinishing)

        val screen = open()
        assertEquals(screen.getString(R.string.payment_info), screen.text(R.id.toolbar_title))
        screen.clickText(screen.getString(R.string.confirm))
        // The toast is awaited rather than read at once, so it may appear after the click returns.
        waitFor { lastToast() == "请先完成支付宝授权" }

        screen.findViewById<View>(R.id.auth_ali).performClick()
        waitFor { screen.findViewById<View>(R.id.ali_msg).isShown }
        // startsWith is used because the name text can continue after the tab-separated nickname.
        assertTrue(screen.text(R.id.ali_msg_text_name).startsWith(screen.getString(R.string.nickname) + "\t 支付宝用户"))
        // Once authorised, the authorise button is relabelled with re_audit.
        assertEquals(screen.getString(R.string.re_audit), screen.text(R.id.auth_ali))

        screen.clickText(screen.getString(R.string.confirm))
        waitFor { screen.startedIntent()?.component?.className == HomeActivity::class.java.name }
        assertEquals(screen.getString(R.string.sign_up_success), lastToast())
        assertEquals(0, AccountManager.info_status)
        assertTrue(screen.isFinishing)
        // Reads the auth status straight from the server on the IO dispatcher, apart from anything
        // the screen shows. Its aliPay field must be 0 after binding.
        assertEquals(0, runBlocking(Dispatchers.IO) { retrofit.create(ServiceApi::class.java).userAuthStatus() }.aliPay)
    }
}
