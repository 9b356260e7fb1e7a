/*
 * Tests the profile screens: CertificationActivity choosing personal or organisation, and
 * UserInfoActivity for first-time submission, editing an existing profile, check order on submit,
 * and a refused upload. Top-level helpers shared with the other user_info tests create and log in
 * accounts, write distinct PNG files, and answer the picker and camera launches that Robolectric
 * records. PersonalCardActivity and CommitmentActivity are not opened here; their results are fed
 * in with receiveResult. Stored data is read back through UserInfoRepository, so the asserts cover
 * what the server keeps as well as what the screen shows.
 */
package com.talbetix.smdd.b_client.ui.user_info

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import com.talbetix.smdd.b_client.type
import com.talbetix.smdd.b_client.text
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.UserInfoModel
import com.talbetix.smdd.b_client.data.repository.SendSMSRepository
import com.talbetix.smdd.b_client.data.repository.SignUpRepository
import com.talbetix.smdd.b_client.data.repository.UserInfoRepository
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.bind_ali_pay.BindAliPayActivity
import com.talbetix.smdd.b_client.utils.countryCode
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/** Signs a new account up as the sign-up screen does and logs it in (its papers: status 4). */
internal fun signUpFresh(mobile: String = "13912345678", password: String = "abc123"): UserInfoModel {
    // The country code comes from the China string resource and is passed unchanged to both the
    // SMS and the sign-up calls.
    val country = countryCode(AppContext.getString(R.string.China))
    // Blocks on Dispatchers.IO. sendSMS has to run first, because smsCode(mobile) is asked for
    // right after and its !! fails if no code was sent.
    runBlocking(Dispatchers.IO) {
        SendSMSRepository().sendSMS(mobile, 0, country)
        // encodePwd also takes the mobile, so the same mobile and password pair must reach
        // StandIn.login below.
        SignUpRepository().signUp(mobile, StandIn.server.smsCode(mobile)!!, encodePwd(mobile, password), country)
    }
    // Login takes the plain password.
    return StandIn.login(mobile, password)
}

/** A picture file: a real PNG with its name after it, so that every file's content differs. */
internal fun photo(name: String): File {
    val png = ByteArrayOutputStream()
    // Compresses an 8 × 8 ARGB bitmap to PNG. Appending the name's bytes gives each name different
    // file content, and a repeated name overwrites the same file in cacheDir.
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
    return File(AppContext.cacheDir, "$name.png").apply { writeBytes(png.toByteArray() + name.toByteArray()) }
}

/** Answers the system picker (PictureSelector) that the screen opened last: the file, or nothing picked. */
internal fun Activity.answerPick(file: File?): Int {
    // Takes the next launch started for a result, so each answer consumes one launch in order.
    val started = shadowOf(this).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
    // A null file sends RESULT_OK with an Intent that has no data, which is the nothing-picked
    // case. The returned request code lets callers check which picker was opened.
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().apply { file?.let { data = Uri.fromFile(it) } })
    return started.requestCode
}

/** Answers the camera that the screen opened last: the shot is written where the screen asked. */
internal fun Activity.answerCamera(file: File) {
    val started = shadowOf(this).nextStartedActivityForResult
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
    // The screen decides where the shot goes through EXTRA_OUTPUT, so the bytes are written to
    // that URI. The result is then sent with no data Intent.
    val uri = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
    contentResolver.openOutputStream(uri)!!.use { it.write(file.readBytes()) }
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, null)
}

internal fun Activity.clickText(text: String) {
    val found = ArrayList<View>()
    // single() fails the test unless exactly one view in the window shows the text.
    window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    found.single().performClick()
}


/** Grants the picture permissions. */
internal fun grantPictures() {
    // The cast is needed because grantPermissions is on the Application's shadow.
    shadowOf(AppContext as android.app.Application).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
}

@RunWith(RobolectricTestRunner::class)
class UserInfoActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        grantPictures()
    }

    /**
     * The type values used in these tests are 0 and 1, which CertificationActivity starts for
     * personal and organisation, and 2, for an existing profile.
     */
    private fun open(type: Int, isInitMsg: Boolean) =
        Robolectric.buildActivity(UserInfoActivity::class.java, UserInfoActivity.intentFor(AppContext, type, isInitMsg)).setup().get()


    /**
     * Valid values for every text field. The check-order test calls this and then overwrites one
     * field, so only that field can fail.
     */
    private fun UserInfoActivity.fill() {
        type(R.id.user_nick_name_text_view, "小明老师")
        type(R.id.user_org_name_edit_text, "北京小明教育科技")
        type(R.id.user_contact_information_edit_text, "13912345678")
        type(R.id.user_email_edit_text, "ming@example.com")
        type(R.id.user_introduction_text_view, "十年一线教学经验，专注编程入门课程。")
    }

    private fun UserInfoActivity.pickPortrait() {
        findViewById<View>(R.id.user_portrait_image_view).performClick()
        // The portrait click must start a picker with request code 188.
        assertEquals(188, answerPick(photo("portrait")))
    }

    /** What PersonalCardActivity and CommitmentActivity hand back (their own tests drive them). */
    private fun UserInfoActivity.attachDocuments(type: Int) {
        findViewById<View>(R.id.user_certificates_layout).performClick()
        val card = shadowOf(this).nextStartedActivityForResult
        assertEquals(PersonalCardActivity::class.java.name, card.intent.component?.className)
        // licenseType must equal the requested type. For type 1 the returned result also carries a
        // license path.
        assertEquals(type, card.intent.getIntExtra("licenseType", -1))
        shadowOf(this).receiveResult(card.intent, Activity.RESULT_OK, Intent().putExtra("id_card_front", photo("front").path)
            .putExtra("id_card_back", photo("back").path).putExtra("id_card_hand", photo("hand").path)
            .apply { if (type == 1) putExtra("license", photo("license").path) })
    }

    private fun UserInfoActivity.attachCommitment() {
        findViewById<View>(R.id.commitment_layout).performClick()
        val letter = shadowOf(this).nextStartedActivityForResult
        assertEquals(CommitmentActivity::class.java.name, letter.intent.component?.className)
        shadowOf(this).receiveResult(letter.intent, Activity.RESULT_OK, Intent().putExtra("commitment", photo("letter").path))
    }

    private fun loadingShown() = ShadowDialog.getLatestDialog()?.isShowing == true

    /**
     * The cast throws if the fetch did not succeed, failing the test there.
     */
    private fun serverProfile() = (runBlocking(Dispatchers.IO) { UserInfoRepository().userInfo() } as Result.Success).data

    @Test
    fun certificationOpensThePersonalOrTheOrganisationProfile() {
        // Each label gets a new CertificationActivity, since clicking one finishes the screen.
        for ((label, type) in listOf("个人认证" to 0, "机构认证" to 1)) {
            val choice = Robolectric.buildActivity(CertificationActivity::class.java, CertificationActivity.intentFor(AppContext)).setup().get()
            assertEquals(choice.getString(R.string.user_authentication), choice.text(R.id.toolbar_title))
            choice.clickText(label)
            assertTrue(choice.isFinishing)
            // UserInfoActivity is built from the intent the choice screen started, so its title
            // and layout test what that intent carried.
            val profile = Robolectric.buildActivity(UserInfoActivity::class.java, choice.startedIntent()).setup().get()
            assertEquals(profile.getString(if (type == 0) R.string.person_info else R.string.organization_info), profile.text(R.id.toolbar_title))
            assertEquals(type == 1, profile.findViewById<View>(R.id.user_org_name_layout).isShown)
        }
    }

    @Test
    fun firstTimeOrganisationProfileSendsPortraitAndEachDocumentThenOpensAlipayBinding() {
        // A newly signed-up account, so the profile starts without papers.
        signUpFresh()
        val screen = open(1, true)
        screen.pickPortrait()
        screen.fill()
        screen.attachDocuments(1)
        screen.attachCommitment()
        assertEquals("是", screen.text(R.id.user_certificates_status_text_view))
        assertEquals("是", screen.text(R.id.user_commitment_status_text_view))

        screen.clickText("提交")
        // Polls until BindAliPayActivity has been started. Only then are the toast, finishing and
        // hidden loading dialog checked.
        waitFor { screen.startedIntent()?.component?.className == BindAliPayActivity::class.java.name }
        assertEquals(screen.getString(R.string.set_info_success), lastToast())
        assertTrue(screen.isFinishing)
        assertFalse(loadingShown())
        val held = serverProfile()
        assertEquals(listOf("小明老师", "北京小明教育科技", "ming@example.com", 1), listOf(held.nickname, held.orgName, held.email, held.type))
        // The stored profile field must hold a path containing /files/.
        assertTrue(held.profile!!.contains("/files/"))
        // every paper came with the file its upload place was asked for, so the audit started
        assertTrue(held.status == 1 || held.status == 0)
    }

    @Test
    fun myProfileShowsTheServerDataLockedWhenCertifiedOpenWithoutPapersAndSavesEdits() {
        // Logs in the default account, whose stored profile is certified, as the status text
        // asserted below shows.
        StandIn.login()
        val mine = open(2, false)
        // The profile loads asynchronously, so the test waits for the nickname before reading any
        // field.
        waitFor { mine.text(R.id.user_nick_name_text_view).isNotEmpty() }
        assertEquals(listOf("知行学堂", "知行教育科技有限公司", StandIn.DEMO_MOBILE, mine.getString(R.string.audit_success)),
            listOf(R.id.user_nick_name_text_view, R.id.user_org_name_edit_text, R.id.phone_num_text_view, R.id.user_status_text_view).map { mine.text(it) })
        assertEquals(mine.getString(R.string.organization_info), mine.text(R.id.toolbar_title))
        // With a certified profile, both paper rows ignore clicks.
        assertFalse(mine.findViewById<View>(R.id.user_certificates_layout).isClickable)
        assertFalse(mine.findViewById<View>(R.id.commitment_layout).isClickable)
        assertEquals("是", mine.text(R.id.user_certificates_status_text_view))

        mine.findViewById<EditText>(R.id.user_introduction_text_view).setText("专注职业技能的在线课程，每周更新。")
        mine.clickText("提交")
        waitFor { mine.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(mine).resultCode)
        assertFalse(loadingShown())
        assertEquals("专注职业技能的在线课程，每周更新。", serverProfile().introduction)

        // The same test then signs up a new account and reopens with type 2. Its paper rows are
        // clickable and the org name row is hidden.
        signUpFresh()
        val fresh = open(2, false)
        waitFor { fresh.text(R.id.user_status_text_view).isNotEmpty() }
        assertEquals(fresh.getString(R.string.un_upload_identification), fresh.text(R.id.user_status_text_view))
        assertEquals(fresh.getString(R.string.un_upload_commitment_book), fresh.text(R.id.user_commitment_status_text_view))
        assertTrue(fresh.findViewById<View>(R.id.user_certificates_layout).isClickable)
        assertFalse(fresh.findViewById<View>(R.id.user_org_name_layout).isShown)
    }

    @Test
    fun submitStopsAtTheFirstFailedCheckInOrder() {
        val screen = open(1, true)
        val shown = ArrayList<String?>()
        // Changes stack on the one screen. Each call applies its change, submits, and records the
        // toast, so the ten entries follow ten growing states.
        fun submit(change: UserInfoActivity.() -> Unit) {
            screen.change()
            screen.clickText("提交")
            shown.add(lastToast())
        }
        // With nothing filled, the first check to fail is the portrait; from the next call on the
        // portrait stays picked.
        submit { }
        submit { pickPortrait() }
        submit { type(R.id.user_nick_name_text_view, " ab ") }
        // fill() restores valid values, and then the organisation name alone is set to Latin text.
        submit { fill(); type(R.id.user_org_name_edit_text, "Xiaoming Edu") }
        submit { fill(); type(R.id.user_contact_information_edit_text, "") }
        submit { fill(); type(R.id.user_email_edit_text, "") }
        // An address with no dot after the @ passes the empty check but gives email_incorrect.
        submit { fill(); type(R.id.user_email_edit_text, "ming@example") }
        submit { fill(); type(R.id.user_introduction_text_view, " 太短的简介 ") }
        submit { fill() }
        // Papers are attached here but no commitment, so the last toast is
        // upload_commitment_book_error.
        submit { attachDocuments(1) }
        assertEquals(listOf(R.string.user_portrait_empty, R.string.user_nickname_empty, R.string.nickname_error,
            R.string.organization_name_error, R.string.contact_empty, R.string.email_empty, R.string.email_incorrect,
            R.string.user_introduce_error, R.string.upload_identification_incorrect, R.string.upload_commitment_book_error)
            .map { screen.getString(it) }, shown)
        // No check passed, so no loading dialog may be showing.
        assertFalse(loadingShown())
    }

    @Test
    fun aRefusedUploadHidesTheLoadingAndTellsTheUser() {
        signUpFresh()
        val screen = open(0, true)
        screen.pickPortrait()
        screen.fill()
        screen.attachDocuments(0)
        screen.attachCommitment()
        // Submit waits until the picked portrait is drawn into the image view.
        waitFor { screen.findViewById<android.widget.ImageView>(R.id.user_portrait_image_view).drawable != null }

        screen.clickText("提交")
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10000
        // the profile is saved and the portrait's upload place asked for; its answer then waits on the main thread
        while (screen.mViewModel.userInfoUiModel.value?.putInfoSuccess != true || looper.isIdle) {
            // Runs main-thread tasks one at a time until putInfoSuccess is true, and sleeps 5 ms
            // whenever there is nothing to run. Once success is set it only sleeps, leaving the
            // next queued task unrun, and the loop ends when one is waiting, all within a 10 000
            // ms deadline.
            if (screen.mViewModel.userInfoUiModel.value?.putInfoSuccess != true && !looper.isIdle) looper.runOneTask() else Thread.sleep(5)
            assertTrue(System.currentTimeMillis() < end)
        }
        // meanwhile the server restarts and forgets that place: the upload is refused
        StandIn.server.reset()
        waitFor { lastToast() == screen.getString(R.string.service_error) }
        // The failure must close the loading dialog and keep the screen open for another try.
        assertFalse(loadingShown())
        assertFalse(screen.isFinishing)
    }
}
