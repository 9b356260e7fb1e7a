/*
 * Tests page 0 of home, the account page. It checks the values shown after loading, the buttons
 * that open the bill, profile, settings, manage screens and live room, and the checks that block
 * them. openLoaded waits for the user name and then settles, so rolling text has finished; opened
 * pops the next started activity's class name. Going live is tested with and without the camera
 * and microphone grant through the grantor library's PermissionActivity. Certification is tested
 * by changing the demo account's fields on the server before the page loads.
 */
package com.talbetix.smdd.b_client.ui.home_1

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import com.github.dfqin.grantor.PermissionActivity
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.bill.BillActivity
import com.talbetix.smdd.b_client.ui.docs_manage.DocsManageActivity
import com.talbetix.smdd.b_client.ui.home.HomeActivity
import com.talbetix.smdd.b_client.ui.home.click
import com.talbetix.smdd.b_client.ui.home.demoAccount
import com.talbetix.smdd.b_client.ui.home.openHome
import com.talbetix.smdd.b_client.ui.home.pastClickGuard
import com.talbetix.smdd.b_client.ui.home.settle
import com.talbetix.smdd.b_client.ui.home.text
import com.talbetix.smdd.b_client.ui.living.LivingActivity
import com.talbetix.smdd.b_client.ui.setting.SettingActivity
import com.talbetix.smdd.b_client.ui.subject_manage.SubjectManageActivity
import com.talbetix.smdd.b_client.ui.user_info.UserInfoActivity
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageActivity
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PageSubjectInfoFragmentTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    /**
     * Waits for the user name, which arrives from the server, and then settles the default 1100 ms
     * so the income's roll has ended.
     */
    private fun openLoaded(): HomeActivity = openHome().also { home ->
        waitFor { home.text(R.id.mine_user_name_text_view).isNotEmpty() }
        settle()
    }

    /**
     * Consumes the next started intent, so each call sees a different one; returns null when
     * nothing was started.
     */
    private fun HomeActivity.opened(): String? = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun showsTheAccountFromTheFourRequestsAndOpensBillAndProfileWhoseSavedChangeReloads() {
        val home = openLoaded()
        // ViewPager2's FragmentStateAdapter tags each page fragment f plus its item id, so f0 is
        // page 0.
        val page = home.supportFragmentManager.findFragmentByTag("f0")!!.view!!
        // The page must show values from all four requests together; containsAll ignores their
        // order and any other texts.
        assertTrue(page.shownTexts().containsAll(listOf("知行学堂", "13800138000", "专注职业技能的在线课程。", "376.00", "5", "128")))

        home.click(R.id.income_count)
        assertEquals(BillActivity::class.java.name, home.opened())

        home.click(R.id.mine_head_portrait_image_view)
        val profile = shadowOf(home).nextStartedActivity
        assertEquals(UserInfoActivity::class.java.name, profile.component?.className)
        // The defaults of -1 and true make a missing extra fail: the profile must be opened with
        // type 2 and isInitMsg false.
        assertEquals(2, profile.getIntExtra("type", -1))
        assertFalse(profile.getBooleanExtra("isInitMsg", true))
        // The account is changed on the server before RESULT_OK comes back, so the new name and
        // introduction can only come from a reload.
        demoAccount().nickname = "知行学堂旗舰店"
        demoAccount().introduction = "职业技能课程，每周更新。"
        shadowOf(home).receiveResult(profile, Activity.RESULT_OK, null)
        waitFor { home.text(R.id.mine_user_name_text_view) == "知行学堂旗舰店" }
        assertEquals("职业技能课程，每周更新。", home.text(R.id.mine_mine_msg_text_view))
    }

    @Test
    fun buttonsOpenTheirScreensOnceCertifiedAndSettingsWithoutTheCheck() {
        // Granted before loading, so going live opens the room directly instead of the permission
        // request tested below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val home = openLoaded()
        home.click(R.id.setting_btn)
        assertEquals(SettingActivity::class.java.name, home.opened())

        home.click(R.id.user_info_video_manager_btn)
        // The manager button starts its screen only after a delay, so the test polls for the
        // started intent; cert_status is true afterwards.
        waitFor { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(VideoManageActivity::class.java.name, home.opened())
        assertTrue(AccountManager.cert_status)

        // These buttons share the double-tap guard, so each tap after the first waits it out.
        pastClickGuard()
        home.click(R.id.user_info_subject_manager_btn)
        assertEquals(SubjectManageActivity::class.java.name, home.opened())
        pastClickGuard()
        home.click(R.id.user_docs_manage_btn)
        assertEquals(DocsManageActivity::class.java.name, home.opened())
        pastClickGuard()
        home.click(R.id.user_start_live_btn)
        val live = shadowOf(home).nextStartedActivity
        assertEquals(LivingActivity::class.java.name, live.component?.className)
        // The live room receives the loaded user info as a serializable extra, and its nickname
        // shows it is the loaded account.
        assertEquals("知行学堂", (live.getSerializableExtra("userInfo") as UserInfoModel).nickname)
    }

    /** 开播 on a fresh install: the permission request appears and the user answers it. */
    private fun HomeActivity.askToGoLive(allow: Boolean): PermissionActivity {
        click(R.id.user_start_live_btn)
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        val asked = shadowOf(this).nextStartedActivity
        assertEquals(PermissionActivity::class.java.name, asked.component?.className)
        // The started intent is built into a real PermissionActivity so its request can be read
        // and answered.
        val request = Robolectric.buildActivity(PermissionActivity::class.java, asked).setup().get()
        val requested = shadowOf(request).lastRequestedPermission
        assertEquals(setOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), requested.requestedPermissions.toSet())
        // When allowing, the grant is applied to the application before the result is delivered,
        // so a later permission check agrees with the answer.
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*requested.requestedPermissions)
        val answer = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Every requested permission gets the same answer, in an array as long as the request.
        request.onRequestPermissionsResult(requested.requestCode, requested.requestedPermissions,
            IntArray(requested.requestedPermissions.size) { answer })
        return request
    }

    @Test
    fun goingLiveAsksForCameraAndMicrophoneAndOpensTheLiveRoomWhenAllowed() {
        val home = openLoaded()
        // Allowed: the request activity finishes and, after settling, the live room opens.
        assertTrue(home.askToGoLive(allow = true).isFinishing)
        settle()
        assertEquals(LivingActivity::class.java.name, home.opened())
    }

    @Test
    fun goingLiveDeniedSaysTheRoomNeedsThePermissionsAndOpensNothing() {
        val home = openLoaded()
        // Denied: a dialog appears, and its negative button closes the request, shows the
        // live_permission toast and starts nothing.
        val request = home.askToGoLive(allow = false)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertTrue(request.isFinishing)
        assertEquals(home.getString(R.string.live_permission), lastToast())
        assertNull(home.opened())
    }

    @Test
    fun certificationCheckRefusesWhileInAuditOrAlipayUnboundAndOpensNothing() {
        // With this status set before loading, both the manager button and the add button show the
        // in_audit_retry toast, and the add menu stays closed.
        demoAccount().status = 1
        val home = openLoaded()
        val inAudit = home.getString(R.string.in_audit_retry)
        home.click(R.id.user_info_video_manager_btn)
        // Counting toasts tells each new toast apart even when its text repeats the one before.
        waitFor { ShadowToast.shownToastCount() == 1 }
        assertEquals(inAudit, lastToast())
        home.click(R.id.home_add_btn)
        waitFor { ShadowToast.shownToastCount() == 2 }
        assertEquals(inAudit, lastToast())
        assertFalse(home.popupWindow.isShowing)

        // With the status back at 0 and aliPay changed, the docs button refuses with the Alipay
        // toast, opens nothing and leaves cert_status false.
        demoAccount().status = 0
        demoAccount().aliPay = 1
        pastClickGuard()
        home.click(R.id.user_docs_manage_btn)
        waitFor { ShadowToast.shownToastCount() == 3 }
        assertEquals("支付宝授权完成，才能创建专辑", lastToast())
        assertNull(home.opened())
        assertFalse(AccountManager.cert_status)
    }
}
