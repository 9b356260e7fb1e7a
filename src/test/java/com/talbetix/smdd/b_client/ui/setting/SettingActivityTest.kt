/*
 * Robolectric tests of the settings screen, plus two helpers that other screens' tests also use.
 * openSettings builds the screen from its own intent. tapText clicks the first view in the window
 * that shows a given text. The tests cover clearing the cache folder, the contact dialog and its
 * dialer intent, the upgrade check against the store with download and install, and the rows that
 * open other screens. Each test relies on the login done in setUp, and dialogs are read back as
 * the latest alert dialog.
 */
package com.talbetix.smdd.b_client.ui.setting

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import backend.Upgrade
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.profile.getUpgradeApkFile
import com.talbetix.smdd.b_client.ui.code_manager.ShareManagerActivity
import com.talbetix.smdd.b_client.ui.feedback.FeedbackActivity
import com.talbetix.smdd.b_client.ui.home.*
import com.talbetix.smdd.b_client.ui.message.MessageActivity
import com.talbetix.smdd.b_client.ui.protocol.ProtocolActivity
import com.talbetix.smdd.b_client.waitFor
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** Settings as the home page opens it, after the login. */
internal fun openSettings(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java,
    SettingActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()

/** Taps the view that shows this text. */
internal fun android.app.Activity.tapText(text: String) {
    // Searches depth-first in child order. A TextView whose whole text matches is returned,
    // otherwise each child is searched and the first hit wins. Buttons are TextViews, so they can
    // match as well.
    fun View.find(): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find() }
        else -> null
    }
    // The !! fails the test when no view in the window shows the text.
    window.decorView.find()!!.performClick()
}

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    private fun SettingActivity.tap(row: Int) = tapText(getString(row))

    private fun SettingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun alert() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun clearCacheShowsTheSizeAsksThenDeletesTheFilesAndShowsTheSizeAgain() {
        val cache = RuntimeEnvironment.getApplication().cacheDir
        // The test writes 2,000,000 bytes inside a subfolder and 1,500,000 bytes at the top,
        // 3,500,000 in all. The screen shows this as 3M, so nested folders are counted and the
        // fraction is dropped.
        val nested = File(cache, "images/a.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2_000_000)) }
        val top = File(cache, "b.bin").apply { writeBytes(ByteArray(1_500_000)) }
        val setting = openSettings()
        assertEquals("3M", setting.text(R.id.cache_size_text_view))

        setting.tap(R.string.clean_data)
        // The confirm message puts the same whole number of megabytes between two string
        // resources.
        assertEquals(setting.getString(R.string.confirm_clean1) + "3" + setting.getString(R.string.confirm_clean2), shadowOf(alert()).message)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Gives the deletion and its toast 100 ms to finish before the checks.
        settle(100)
        // The subfolder itself is removed, not just its files.
        assertFalse(nested.exists() || nested.parentFile!!.exists() || top.exists())
        assertEquals(setting.getString(R.string.clean_success), lastToast())
        assertEquals("0M", setting.text(R.id.cache_size_text_view))
    }

    @Test
    fun contactUsAsksThenOpensTheDialerWithTheNumber() {
        val setting = openSettings()
        setting.tap(R.string.contact_us)
        // The number appears after contact_num in the message and again in the tel: URI below.
        assertEquals(setting.getString(R.string.contact_num) + "000-00000000", shadowOf(alert()).message)
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle(100)
        val dial = shadowOf(setting).nextStartedActivity
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:000-00000000", dial.dataString)
    }

    @Test
    fun checkForUpdateShowsANewerVersionWithItsSizeDownloadsAndInstallsOrSaysNoneIsNeeded() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val store = standInStore()
        val upgrade = store.upgrade
        val setting = openSettings()
        val banner = setting.findViewById<View>(R.id.upgrade_layout)
        // The banner stays hidden until a check finds a newer version.
        assertEquals(View.GONE, banner.visibility)
        setting.tap(R.string.d_check_upgrade)
        waitFor { banner.visibility == View.VISIBLE }
        assertEquals(upgrade.description, setting.text(R.id.upgrade_content))
        val button = setting.findViewById<Button>(R.id.upgrade_btn)
        // The button label is upgrade_immediately followed by the apk size in megabytes, here
        // written with three decimals.
        assertEquals(setting.getString(R.string.upgrade_immediately) + "（0.048M)", button.text.toString())

        button.performClick()
        // The same button turns into install once the download has finished.
        waitFor { button.text == setting.getString(R.string.install) }
        // The downloaded file holds exactly the bytes the store keeps under the apk name.
        assertArrayEquals(store.files[upgrade.apkName], getUpgradeApkFile().readBytes())
        button.performClick()
        val install = shadowOf(setting).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The install intent carries the apk MIME type, so the package installer is the one to
        // handle it.
        assertEquals("application/vnd.android.package-archive", install.type)

        // When the store offers 1.0.16, the check ends with the need_not_update toast followed by
        // that version, and the banner stays hidden.
        store.upgrade = Upgrade("1.0.16", "1.0.10", "当前版本", "1.0.16", "", upgrade.apkName)
        val current = openSettings()
        current.tap(R.string.d_check_upgrade)
        waitFor { lastToast() == current.getString(R.string.need_not_update) + "1.0.16" }
        assertEquals(View.GONE, current.findViewById<View>(R.id.upgrade_layout).visibility)

        // a version with one more part than 1.0.16 is newer
        store.upgrade = Upgrade("1.0.16.1", "1.0.10", "补丁", "1.0.16.1", "", upgrade.apkName)
        // Each check uses a fresh screen, so its banner starts hidden.
        val patch = openSettings()
        patch.tap(R.string.d_check_upgrade)
        waitFor { patch.findViewById<View>(R.id.upgrade_layout).visibility == View.VISIBLE }
    }

    @Test
    fun otherRowsOpenShareCodesMessagesPrivacyAndFeedback() {
        val setting = openSettings()
        // Pairs each row's text with the screen it should open. nextStartedActivity removes what
        // it returns, so each assertion sees only the intent from its own tap.
        listOf(R.string.d_share_code to ShareManagerActivity::class.java, R.string.user_news to MessageActivity::class.java,
            R.string.d_privacy to ProtocolActivity::class.java, R.string.d_feedback to FeedbackActivity::class.java).forEach { (row, screen) ->
            setting.tap(row)
            assertEquals(screen.name, shadowOf(setting).nextStartedActivity.component?.className)
        }
    }
}
