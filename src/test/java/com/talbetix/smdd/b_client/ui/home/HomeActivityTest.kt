/*
 * Covers the home screen's shell: the bottom navigation and its pager, the create menu's round
 * trips to the create and manage screens, the upgrade banner and the back key. Tests read server
 * data through standInStore and change it with a purchase or a new Upgrade record. They then check
 * that only reselecting a tab reloads its counts. Waits either poll a condition with waitFor or
 * idle the main looper with settle. upgradeChecked treats the upgrade check as done once the view
 * model's scope has no child jobs left.
 */
package com.talbetix.smdd.b_client.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.Upgrade
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.profile.getUpgradeApkFile
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.add_edit_subject.AddEditSubjectActivity
import com.talbetix.smdd.b_client.ui.add_video.AddVideoActivity
import com.talbetix.smdd.b_client.ui.home_2.SubjectDataListAdapter
import com.talbetix.smdd.b_client.ui.subject_manage.SubjectManageActivity
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageActivity
import com.talbetix.smdd.b_client.waitFor
import kotlinx.coroutines.Job
import org.junit.Assert.assertArrayEquals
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

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    /**
     * A getter, so each use searches the current store by title; the tests use this subject for
     * new purchases.
     */
    private val kotlinSubject get() = standInStore().subjects.values.first { it.title == "Kotlin 从入门到实战" }

    /**
     * Waits until the view model's scope has no child coroutines, so the upgrade check is known to
     * be finished even when it shows no banner.
     */
    private fun HomeActivity.upgradeChecked() = waitFor { mViewModel.viewModelScope.coroutineContext[Job]!!.children.none() }

    private fun HomeActivity.bannerShown() = findViewById<View>(R.id.upgrade_layout).visibility == View.VISIBLE

    @Test
    fun bottomNavigationSwitchesPagesAndReselectingReloadsThePage() {
        val home = openHome()
        val nav = home.findViewById<BottomNavigationView>(R.id.nav_view)
        val pager = home.findViewById<ViewPager2>(R.id.page_view)
        // Waits for page 0's bought count of 5 before switching, so a later 6 can only come from a
        // reload.
        waitFor { home.text(R.id.user_info_bought_num) == "5" }

        nav.selectedItemId = R.id.navigation_page_data
        assertEquals(1, pager.currentItem)
        waitFor { home.text(R.id.all_bought_num_text_view) == "5" }
        // A purchase on the server raises the total from 5 to 6, but nothing on screen changes
        // until the page reloads.
        StandIn.server.purchase(kotlinSubject.id, "孙悦", 99f)

        // Selecting the tab that is already selected reloads the data page: the total becomes 6,
        // the list still has two rows, and the first row has five buys.
        nav.selectedItemId = R.id.navigation_page_data
        val rows = (home.findViewById<RecyclerView>(R.id.subject_data_list).adapter as SubjectDataListAdapter).data
        waitFor { home.text(R.id.all_bought_num_text_view) == "6" && rows.size == 2 && rows[0].buys == 5 }

        nav.selectedItemId = R.id.navigation_page_info
        assertEquals(0, pager.currentItem)
        // Switching back to page 0 and settling keeps its old 5; only the reselect on the next
        // line reloads it to 6.
        settle(100)
        assertEquals("5", home.text(R.id.user_info_bought_num))
        nav.selectedItemId = R.id.navigation_page_info
        waitFor { home.text(R.id.user_info_bought_num) == "6" }
    }

    @Test
    fun reselectingTheDataTabReloadsItAfterHomeIsRecreated() {
        // The controller is kept so the activity can be recreated from it below.
        val screen = Robolectric.buildActivity(HomeActivity::class.java, HomeActivity.intentFor(RuntimeEnvironment.getApplication())).setup()
        screen.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_page_data
        waitFor { screen.get().text(R.id.all_bought_num_text_view) == "5" }

        // The recreated home keeps the data tab selected, and reselecting it must still reload on
        // the new instance.
        val home = screen.recreate().get()
        val nav = home.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(R.id.navigation_page_data, nav.selectedItemId)
        waitFor { home.text(R.id.all_bought_num_text_view) == "5" }
        StandIn.server.purchase(kotlinSubject.id, "孙悦", 99f)
        nav.selectedItemId = R.id.navigation_page_data
        val rows = (home.findViewById<RecyclerView>(R.id.subject_data_list).adapter as SubjectDataListAdapter).data
        waitFor { home.text(R.id.all_bought_num_text_view) == "6" && rows.size == 2 && rows[0].buys == 5 }
    }

    @Test
    fun createMenuOpensTheCreateScreensAndOnReturnTheMatchingManageScreen() {
        val home = openHome()
        home.click(R.id.home_add_btn)
        waitFor { home.popupWindow.isShowing }
        assertTrue(AccountManager.cert_status)
        home.popupWindow.contentView.findViewById<View>(R.id.create_subject_layout).performClick()
        assertFalse(home.popupWindow.isShowing)
        val create = shadowOf(home).nextStartedActivity
        assertEquals(AddEditSubjectActivity::class.java.name, create.component?.className)
        val subjectAction = arrayOf("refresh_in_audit", "jump_in_audit")
        // A RESULT_OK from the create screen with an action array makes home open the matching
        // manage screen with the same array.
        shadowOf(home).receiveResult(create, Activity.RESULT_OK, Intent().putExtra("action", subjectAction))
        // settle(0) runs the pending main-looper tasks without moving the clock.
        settle(0)
        val subjects = shadowOf(home).nextStartedActivity
        assertEquals(SubjectManageActivity::class.java.name, subjects.component?.className)
        assertArrayEquals(subjectAction, subjects.getStringArrayExtra("action"))

        // The one-second double-tap guard must pass before the add button responds again.
        pastClickGuard()
        home.click(R.id.home_add_btn)
        assertTrue(home.popupWindow.isShowing)
        home.popupWindow.contentView.findViewById<View>(R.id.upload_video_layout).performClick()
        val upload = shadowOf(home).nextStartedActivity
        assertEquals(AddVideoActivity::class.java.name, upload.component?.className)
        val videoAction = arrayOf("refresh_uploading", "jump_uploading")
        shadowOf(home).receiveResult(upload, Activity.RESULT_OK, Intent().putExtra("action", videoAction))
        settle(0)
        val videos = shadowOf(home).nextStartedActivity
        assertEquals(VideoManageActivity::class.java.name, videos.component?.className)
        assertArrayEquals(videoAction, videos.getStringArrayExtra("action"))
    }

    @Test
    fun upgradeBannerDownloadsTheApkThenInstallsIt() {
        // Marks package installs as allowed for the app before the banner is used.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val upgrade = standInStore().upgrade
        val home = openHome()
        waitFor { home.bannerShown() }
        assertEquals(upgrade.description, home.text(R.id.upgrade_content))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.upgrade_close).visibility)
        val button = home.findViewById<Button>(R.id.upgrade_btn)
        // Only the start of the label is compared, so any text after the upgrade wording is not
        // asserted.
        assertTrue(button.text.startsWith(home.getString(R.string.upgrade_immediately)))

        button.performClick()
        // The label turns to install once the download has finished, and the saved APK must hold
        // the same bytes the store keeps under the upgrade's apk name.
        waitFor { button.text == home.getString(R.string.install) }
        assertArrayEquals(standInStore().files[upgrade.apkName], getUpgradeApkFile().readBytes())
        button.performClick()
        // The install intent views the APK through a content Uri under the app's file_provider
        // authority and grants read access to it.
        val install = home.startedIntent()!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.talbetix.smdd.b_client.file_provider", install.data?.authority)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun upgradeBannerStaysHiddenWhenDismissedOrNotNewerAndCannotBeClosedWhenRequired() {
        val store = standInStore()
        val first = openHome()
        waitFor { first.bannerShown() }
        // Closing the banner is remembered: a second home instance completes its check and still
        // keeps the banner hidden.
        first.click(R.id.upgrade_close)
        assertFalse(first.bannerShown())
        val dismissed = openHome()
        dismissed.upgradeChecked()
        assertFalse(dismissed.bannerShown())

        val old = store.upgrade
        // With this record the banner appears but its close button is gone, so it cannot be
        // dismissed.
        store.upgrade = Upgrade("1.0.19", "1.0.17", "必须更新", "1.0.19", "", old.apkName)
        val required = openHome()
        waitFor { required.bannerShown() }
        assertEquals(View.GONE, required.findViewById<View>(R.id.upgrade_close).visibility)

        // With this record no banner appears once the check has finished.
        store.upgrade = Upgrade("1.0.16", "1.0.10", "当前版本", "1.0.16", "", old.apkName)
        val same = openHome()
        same.upgradeChecked()
        assertFalse(same.bannerShown())
    }

    @Test
    fun backOnPageOneGoesToTheLauncherInsteadOfClosing() {
        val home = openHome()
        // Back on page 0 starts the launcher's home intent and leaves home running.
        home.onBackPressedDispatcher.onBackPressed()
        val launcher = home.startedIntent()!!
        assertEquals(Intent.ACTION_MAIN, launcher.action)
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME))
        assertFalse(home.isFinishing)
    }
}
