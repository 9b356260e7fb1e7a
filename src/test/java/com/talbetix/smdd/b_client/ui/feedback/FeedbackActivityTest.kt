/*
 * Exercises the feedback screen: picking pictures into five thumbnail slots, deleting one, and
 * submitting text that is sent along with the remaining pictures to the StandIn store. A second
 * test checks that blank text is refused on the device. It also checks that a request the server
 * rejects gives the failure toast and the login screen, not success. The submit extension types
 * the text, taps the button by its label and idles the main looper, so the click's immediate work
 * has run before each assert.
 */
package com.talbetix.smdd.b_client.ui.feedback

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.ui.home.standInStore
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.setting.tapText
import com.talbetix.smdd.b_client.waitFor
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The five thumbnail slots in display order; how many are visible shows how many pictures the
     * screen holds.
     */
    private val thumbs = listOf(R.id.feedback_picture1, R.id.feedback_picture2, R.id.feedback_picture3, R.id.feedback_picture4, R.id.feedback_picture5)

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun open() = Robolectric.buildActivity(FeedbackActivity::class.java, FeedbackActivity.intentFor(app)).setup().get()

    private fun FeedbackActivity.submit(text: String) {
        findViewById<EditText>(R.id.input_feedback).setText(text)
        tapText("提交")
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun feedbackWithUpToFivePicturesIsUploadedAndSubmitted() {
        val store = standInStore()
        // Six files with distinct contents, one more than there are slots, so the cap can be seen.
        val pictures = (1..6).map { File(app.filesDir, "p$it.png").apply { writeText("picture $it") } }
        val screen = open()
        screen.findViewById<View>(R.id.feedback_add_picture).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult.intent   // the picker's result: six pictures
        // The first Uri starts the ClipData and the other five are appended, modelling a
        // multi-select result of six pictures.
        val clip = ClipData.newRawUri("", Uri.fromFile(pictures[0])).apply { pictures.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().apply { clipData = clip })
        // Only five of the six pictures are kept, so all five slots become visible.
        assertEquals(List(5) { View.VISIBLE }, thumbs.map { screen.findViewById<View>(it).visibility })
        screen.findViewById<View>(R.id.feedback_add_picture).performClick()
        assertEquals(screen.getString(R.string.pic_num_limit), lastToast())
        // With the slots full, the add button shows the limit toast and starts no picker.
        assertNull(shadowOf(screen).nextStartedActivityForResult)
        screen.findViewById<View>(R.id.feedback_picture2_delete).performClick()
        // After deleting the second picture the remaining four move up, so only the last slot is
        // hidden.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), thumbs.map { screen.findViewById<View>(it).visibility })

        screen.submit("视频上传后封面不显示")
        // The counter shows 10/200 because the submitted text is ten characters long.
        assertEquals("10/200", screen.findViewById<TextView>(R.id.text_count).text.toString())
        waitFor { screen.isFinishing }
        assertEquals(screen.getString(R.string.feedback_success), lastToast())
        assertEquals(listOf("视频上传后封面不显示"), store.feedback.map { it.second })
        // Pictures 1, 3, 4 and 5 reach the store: picture 2 was deleted and picture 6 was never
        // kept. Only stored contents starting with picture are compared, sorted, so other stored
        // bytes do not matter.
        assertEquals(listOf("picture 1", "picture 3", "picture 4", "picture 5"),
            store.files.values.map { String(it) }.filter { it.startsWith("picture") }.sorted())
    }

    @Test
    fun emptyFeedbackIsRefusedHereAndOneTheServerRefusesIsNotReportedAsSent() {
        val store = standInStore()
        val screen = open()
        // An empty string and whitespace-only text both give the empty-feedback toast, and the
        // screen stays open.
        screen.submit("")
        assertEquals(screen.getString(R.string.feedback_empty), lastToast())
        screen.submit("  \n ")
        assertEquals(screen.getString(R.string.feedback_empty), lastToast())
        assertFalse(screen.isFinishing)

        store.sessions.clear()   // the session ended on the server
        screen.submit("有个问题")
        // With no session on the server the submit fails. The failure toast, the login screen
        // being started and an empty feedback list together show it was not reported as sent.
        waitFor { lastToast() == screen.getString(R.string.feedback_failed) }
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertTrue(store.feedback.isEmpty())
    }
}
