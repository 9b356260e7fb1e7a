/*
 * Walks an organisation account (intentFor argument 1) through PersonalCardActivity. It has four
 * photo slots, each filled from the album or the camera through a choice dialog. Submit answers
 * with a toast naming the first missing photo, in the order front and back, hand-held, then
 * license. On success the result intent holds file paths under four keys. Picked files must come
 * back with their own paths, while the camera shot is only checked for being non-empty, since the
 * screen picks where it is written.
 */
package com.talbetix.smdd.b_client.ui.user_info

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.talbetix.smdd.b_client.text
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.lastToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersonalCardActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        grantPictures()
    }

    @Test
    fun organisationPicksOrShootsEachPhotoAndReturnsThemOnlyWhenAllAreThere() {
        val screen = Robolectric.buildActivity(PersonalCardActivity::class.java, PersonalCardActivity.intentFor(AppContext, 1)).setup().get()
        assertEquals(screen.getString(R.string.upload_identification_picture), screen.text(R.id.toolbar_title))
        // The license slot is visible because the screen was opened with 1.
        assertTrue(screen.findViewById<View>(R.id.license_pic).isShown)
        // The negative button picks from the album and the neutral one opens the camera. Idling
        // the looper lets the chosen intent start before answerPick or answerCamera consumes it.
        fun choose(view: Int, album: Boolean) {
            screen.findViewById<View>(view).performClick()
            val way = ShadowDialog.getLatestDialog() as AlertDialog
            way.getButton(if (album) DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_NEUTRAL).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Reads the latest toast straight after the click, so each call reports the first failed
        // check or null.
        fun submit(): String? {
            screen.findViewById<View>(R.id.user_id_card_submit).performClick()
            return lastToast()
        }
        val front = photo("front")
        val hand = photo("hand")
        val license = photo("license")

        // Submitting with all four slots empty gives the generic picture prompt.
        assertEquals(screen.getString(R.string.take_select_identification_picture), submit())
        choose(R.id.id_card_1, album = true)
        screen.answerPick(front)
        choose(R.id.id_card_2, album = false)
        screen.answerCamera(photo("back"))
        choose(R.id.id_card_3, album = true)
        // A pick that returns no data leaves slot 3 empty, so the next submit reports
        // hold_id_error rather than the missing license.
        screen.answerPick(null)
        assertEquals(screen.getString(R.string.hold_id_error), submit())
        // Waits 1001 ms before slot 3 is clicked again; the same gap comes before the final
        // submit.
        Thread.sleep(1001)
        choose(R.id.id_card_3, album = true)
        screen.answerPick(hand)
        assertEquals(screen.getString(R.string.license_empty), submit())
        choose(R.id.license_pic, album = true)
        screen.answerPick(license)
        Thread.sleep(1001)
        // This submit's toast is not checked; success is judged from finishing and the result.
        submit()

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent
        // The three album picks come back as the exact paths that were picked.
        assertEquals(listOf(front.path, hand.path, license.path), listOf("id_card_front", "id_card_hand", "license").map { result.getStringExtra(it) })
        assertTrue(File(result.getStringExtra("id_card_back")!!).length() > 0)
    }
}
