/*
 * Tests the add-video form against the StandIn server with the demo account logged in. The video
 * is picked through the gallery request, with its duration supplied through Robolectric's metadata
 * shadow. One test follows an upload sent in parts while the form closes and the video manager
 * shows the row on its upload tab, then moves to another tab once the whole file is on the server.
 * The other checks the title rules and a refusal. endUploadQueue runs after each test.
 */
package com.talbetix.smdd.b_client.ui.add_video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageActivity
import com.talbetix.smdd.b_client.ui.video_manage.endUploadQueue
import com.talbetix.smdd.b_client.ui.video_manage.pager
import com.talbetix.smdd.b_client.ui.video_manage.serverVideo
import com.talbetix.smdd.b_client.ui.video_manage.serverVideos
import com.talbetix.smdd.b_client.ui.video_manage.settle
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.ui.video_manage.uploadTab
import com.talbetix.smdd.b_client.ui.video_manage.videoFile
import com.talbetix.smdd.b_client.ui.video_manage.whileServerWaits
import com.talbetix.smdd.b_client.utils.getYYYYMMDDHHmmDate
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AddVideoActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    @After
    fun tearDown() = endUploadQueue()

    /** Picks the file in the gallery (the PictureSelector stand-in answers with its uri; the duration is read from the file's metadata). */
    private fun AddVideoActivity.pick(file: File, seconds: Int) {
        // Robolectric cannot read a real file's duration, so it is registered for the path in
        // milliseconds: 12 s becomes "12000".
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}")
        // Granting both storage permissions up front lets the click go straight to the gallery
        // request.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        findViewById<View>(R.id.add_video_image_view).performClick()
        val gallery = shadowOf(this).nextStartedActivityForResult
        assertEquals(188, gallery.requestCode)
        assertEquals("video/*", gallery.intent.type)
        // The pick is answered with RESULT_OK and the file's uri as the intent's data.
        shadowOf(this).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun AddVideoActivity.upload() = findViewById<View>(R.id.toolbar_right_btn).performClick()

    @Test
    fun aPickedVideoIsSentInPartsToTheGivenPlaceListedWhileUploadingAndThenTheTranscodingTabOpens() {
        val manage = Robolectric.buildActivity(VideoManageActivity::class.java, VideoManageActivity.intentFor(AppContext)).setup().get()
        settle()
        manage.findViewById<View>(R.id.toolbar_right_btn).performClick()
        val started = shadowOf(manage).nextStartedActivityForResult
        // The manager starts the form for a result with request code 200, which it is later
        // answered with.
        assertEquals(200, started.requestCode)
        val add = Robolectric.buildActivity(AddVideoActivity::class.java, started.intent).setup().get()
        // shownTexts gives only visible, non-blank TextViews in layout order, so the toolbar must
        // show the title and then the button label.
        assertEquals(listOf("添加视频", "上传"), add.findViewById<View>(R.id.toolbar).shownTexts())

        // 2 * 1024 * 1024 + 1000 is 2098152 bytes, just over 2 MiB.
        val file = videoFile("lesson", 2 * 1024 * 1024 + 1000)
        add.pick(file, 12)
        add.findViewById<EditText>(R.id.video_title).setText("第一课 开场")
        add.upload()
        // the upload place is handed out; its parts then wait on the line while the screens move on
        val end = System.currentTimeMillis() + 10000
        // Polls the server directly until it lists a video as uploading, failing after 10 s.
        while (serverVideos("uploading").isEmpty()) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(20) }
        // The checks inside whileServerWaits run while the parts are held, so the row can be seen
        // mid-upload.
        whileServerWaits {
            settleUntil { add.isFinishing }
            val result = shadowOf(add).resultIntent
            assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
            // An upload asks the manager to refresh the uploading list and jump to it, in that
            // order.
            assertArrayEquals(arrayOf("refresh_uploading", "jump_uploading"), result.getStringArrayExtra("action"))
            // The form's result is handed to the manager by hand, which then must switch its pager
            // to page 3.
            shadowOf(manage).receiveResult(started.intent, Activity.RESULT_OK, result)
            settleUntil { manage.pager().currentItem == 3 }
            val uploads = manage.uploadTab()
            settleUntil { uploads.requireView().shownTexts().contains("上传中") }
            val row = uploads.requireView().shownTexts()
            assertEquals("第一课 开场", row[0])
            // The second text is the row's time, in yyyy/MM/dd HH:mm form.
            assertTrue(row[1].matches(Regex("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d")))
        }
        // Once the wait ends the upload completes, the toast names the title, and the manager
        // moves to page 2.
        settleUntil { lastToast() == "视频第一课 开场上传完成" }
        settleUntil { manage.pager().currentItem == 2 }

        // the stand-in put the parts together: the whole file, now past the upload
        assertTrue(serverVideos("uploading").isEmpty())
        val video = serverVideo("第一课 开场")!!
        // Fetches the stored file from the server's /files path with a plain OkHttp call, apart
        // from the app's own clients.
        val held = OkHttpClient().newCall(Request.Builder().url("${StandIn.server.baseUrl}/files/${video.fileId}").build()).execute().body!!.bytes()
        // The joined parts must equal the picked file byte for byte.
        assertArrayEquals(file.readBytes(), held)
    }

    @Test
    fun theFormAsksForAVideoAndATitleRefusesEmojiKeepsThirtyCharactersAndCanBeSentAgainAfterARefusal() {
        val add = Robolectric.buildActivity(AddVideoActivity::class.java, AddVideoActivity.intentFor(AppContext, 0)).setup().get()
        val title = add.findViewById<EditText>(R.id.video_title)
        val button = add.findViewById<TextView>(R.id.toolbar_right_btn)
        title.setText("标题")
        add.upload()
        settle()
        // With a title typed but no video picked, the video check refuses first.
        assertEquals("请选择视频", lastToast())

        add.pick(videoFile("clip", 4096), 12)
        title.setText("")
        Thread.sleep(1000) // the button takes one click a second
        add.upload()
        settle()
        assertEquals("请输入视频名称", lastToast())

        // The escaped surrogate pair is one emoji; appending it after a character is refused with
        // a toast, and the field ends empty, not only without the emoji.
        title.text.append("好\uD83D\uDE00")
        assertEquals("不支持输入表情", lastToast())
        assertEquals("", title.text.toString())
        // Forty characters are set and the field keeps 30.
        title.setText("一二三四五六七八九十".repeat(4))
        assertEquals(30, title.text.length)

        // an empty file: the server refuses the size, and the button is usable again
        add.pick(videoFile("empty", 0), 12)
        title.setText("空的视频")
        Thread.sleep(1000)
        add.upload()
        // The button is disabled while the request runs, and re-enabled once the server's size
        // refusal is toasted, with the form still open.
        assertFalse(button.isEnabled)
        settleUntil { lastToast() == "文件大小无效" }
        assertTrue(button.isEnabled)
        assertFalse(add.isFinishing)
    }
}
