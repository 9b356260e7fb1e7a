/*
 * Robolectric test that walks from the settings screen into the agreements screen, then through
 * each agreement page in turn. Each screen is built from the intent the previous screen's tap
 * started, so every hop checks a real launch and not only the target screen. The loop checks each
 * web page's title, loaded URL and mixed-content setting, then taps the toolbar's navigation
 * button and expects the page to finish.
 */
package com.talbetix.smdd.b_client.ui.protocol

import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.ui.setting.openSettings
import com.talbetix.smdd.b_client.ui.setting.tapText
import com.talbetix.smdd.b_client.ui.web_view.WebViewActivity
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProtocolActivityTest {

    @Before
    fun setUp() {
        // StandIn.use comes before StandIn.login, and settings is opened only after both.
        StandIn.use()
        StandIn.login()
    }

    @Test
    fun eachAgreementOpensItsPageWithItsTitleAndBackClosesIt() {
        val setting = openSettings()
        setting.tapText(setting.getString(R.string.d_privacy))
        // nextStartedActivity removes the intent it returns, so it is read once per tap.
        val protocol = Robolectric.buildActivity(ProtocolActivity::class.java, shadowOf(setting).nextStartedActivity).setup().get()
        assertEquals(protocol.getString(R.string.agreement), protocol.findViewById<TextView>(R.id.toolbar_title).text.toString())

        // Each pair holds a row's title resource and the last path segment of the policy URL it
        // should load. For example, agreement2 is expected to load .../policy/privacy.
        listOf(R.string.agreement1 to "phone", R.string.agreement2 to "privacy", R.string.agreement3 to "cooperation",
            R.string.agreement4 to "service").forEach { (title, page) ->
            protocol.tapText(protocol.getString(title))
            val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(protocol).nextStartedActivity).setup().get()
            assertEquals(protocol.getString(title), web.findViewById<TextView>(R.id.toolbar_title).text.toString())
            assertEquals("https://app.example/policy/$page", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
            // an http script or picture inside the https page is not loaded
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.findViewById<WebView>(R.id.web_view).settings.mixedContentMode)
            val toolbar = web.findViewById<Toolbar>(R.id.toolbar)
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
            assertTrue(web.isFinishing)
        }
    }
}
