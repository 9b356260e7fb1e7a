/*
 * Robolectric tests that drive the launch screen through the first-launch notice (agree, disagree,
 * policy link) and through the delayed routing of later launches to home or login. Before every
 * test, StandIn.use() runs, and the routing tests set AccountManager flags before launching. In
 * the first two tests, a second launch shows whether the first one stored the user's choice. Each
 * outcome is read from the intent the activity started, and the main looper's clock is moved
 * forward by hand where a delay is involved.
 */
package com.talbetix.smdd.b_client.ui.welcome

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.home.HomeActivity
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.web_view.WEB_VIEW_TITLE
import com.talbetix.smdd.b_client.ui.web_view.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
    }

    private fun launch() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    /**
     * Counts as shown only when tips_layout is VISIBLE; both GONE and INVISIBLE count as hidden.
     */
    private fun WelcomeActivity.tipsShown() = findViewById<View>(R.id.tips_layout).visibility == View.VISIBLE

    @Test
    fun firstLaunchAgreeOpensLoginAndTheNoticeIsNotShownAgain() {
        val first = launch()
        assertTrue(first.tipsShown())
        first.findViewById<View>(R.id.agree).performClick()
        // The agree path is judged by the component of the started intent, not by an activity
        // actually being created.
        assertEquals(LoginActivity::class.java.name, first.startedIntent()?.component?.className)
        assertTrue(first.isFinishing)

        // A fresh launch within the same test: the hidden notice shows that agreeing was stored
        // beyond the first activity.
        val second = launch()
        assertTrue(!second.tipsShown())
    }

    @Test
    fun disagreeClosesTheAppAndTheNoticeShowsAgainNextLaunch() {
        val first = launch()
        first.findViewById<View>(R.id.disagree).performClick()
        assertTrue(first.isFinishing)
        // Disagree finishes without starting anything, and the next launch shows the notice again,
        // so disagreeing stores no agreement.
        assertNull(first.startedIntent())
        assertTrue(launch().tipsShown())
    }

    @Test
    fun thePolicyLinkOpensThePolicyPage() {
        val activity = launch()
        val content = activity.findViewById<TextView>(R.id.tips_content)
        val text = content.text as Spanned
        // single() fails when the notice text holds no clickable span or more than one, so adding
        // a second link to that string breaks this test.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(content)
        val intent = activity.startedIntent()!!
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals(activity.getString(R.string.agreement2), intent.getStringExtra(WEB_VIEW_TITLE))
    }

    @Test
    fun laterLaunchGoesHomeWhenLoggedInAndApprovedAfterOneSecond() {
        // With firstOpen false the notice is skipped; a logged-in user with info_status 0 is the
        // case that should lead home.
        AccountManager.firstOpen = false
        AccountManager.isLogin = true
        AccountManager.info_status = 0
        val activity = launch()
        // After 900 ms nothing has started, and after 200 ms more (1100 ms in all) home has, so
        // the switch falls between 900 and 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(activity.startedIntent())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(HomeActivity::class.java.name, activity.startedIntent()?.component?.className)
    }

    @Test
    fun laterLaunchGoesToLoginOtherwise() {
        AccountManager.firstOpen = false
        AccountManager.isLogin = true
        // Same login, but info_status 1 instead of 0: the same wait now ends on the login screen.
        AccountManager.info_status = 1
        val activity = launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(LoginActivity::class.java.name, activity.startedIntent()?.component?.className)
    }
}
