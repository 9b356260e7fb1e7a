/*
 * Runs CommitmentActivity for intentFor argument 0 and checks three steps. The download button
 * must enqueue exactly one DownloadManager request for the template. Submitting with no photo is
 * refused with a toast. A photo shot through the dialog's camera choice must come back as a
 * non-empty file under the "commitment" result extra. setUp grants the picture permissions that
 * the camera path uses.
 */
package com.talbetix.smdd.b_client.ui.user_info

import android.app.Activity
import android.app.DownloadManager
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.view.View
import com.talbetix.smdd.b_client.text
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.profile.getCommitmentFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CommitmentActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        grantPictures()
    }

    @Test
    fun downloadsThePersonalTemplateAndReturnsAPhotoOfTheSignedLetter() {
        // Opened with 0 as intentFor's second argument; the request checked below is for the
        // personal template file.
        val screen = Robolectric.buildActivity(CommitmentActivity::class.java, CommitmentActivity.intentFor(AppContext, 0)).setup().get()
        assertEquals(screen.getString(R.string.commitment_book), screen.text(R.id.toolbar_title))

        screen.findViewById<View>(R.id.download_commitment).performClick()
        // Robolectric's DownloadManager shadow records enqueued requests without fetching
        // anything, so their count and fields can be read directly.
        val downloads = shadowOf(AppContext.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("https://www.files-host.example/archive/protocol/承诺书-个人.docx", request.uri.toString())
        // The destination must be the file that getCommitmentFile() names, as a file URI.
        assertEquals(Uri.fromFile(getCommitmentFile()), request.destination)
        assertEquals(screen.getString(R.string.download_commitment_book), request.title)
        // The finish toast is already shown right after the enqueue, although no download has run.
        assertEquals(screen.getString(R.string.commitment_book_download_finish), lastToast())

        screen.findViewById<View>(R.id.submit_commitment).performClick()
        // A submit before any photo exists gives the failure toast and leaves the screen open.
        assertEquals(screen.getString(R.string.upload_commitment_book_failed), lastToast())

        screen.findViewById<View>(R.id.commitment_image_view).performClick()
        // The neutral button is the camera choice, as in PersonalCardActivityTest. Idling the main
        // looper lets the camera intent start before answerCamera looks for it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.answerCamera(photo("letter"))
        screen.findViewById<View>(R.id.submit_commitment).performClick()

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result carries a path, and the written shot must have made that file non-empty.
        assertTrue(File(shadowOf(screen).resultIntent.getStringExtra("commitment")!!).length() > 0)
    }
}
