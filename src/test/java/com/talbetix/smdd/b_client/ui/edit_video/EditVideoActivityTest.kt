/*
 * Drives the video edit screen end to end against the StandIn server. A published video's row
 * opens the editor through its swipe-menu edit button. The embedded Ijk player must stream the
 * smooth file, and then the high file after a quality change, while staying started. An empty
 * title must be refused with a toast while the editor stays open. A real title must finish the
 * editor with RESULT_OK and rename the video on the server. That result, fed back to the manage
 * screen, must make its list show the new name.
 */
package com.talbetix.smdd.b_client.ui.edit_video

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.kk.taurus.playerbase.player.IPlayer
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.ui.video_manage.chooseQuality
import com.talbetix.smdd.b_client.ui.video_manage.onWifi
import com.talbetix.smdd.b_client.ui.video_manage.openManagerOnPublished
import com.talbetix.smdd.b_client.ui.video_manage.row
import com.talbetix.smdd.b_client.ui.video_manage.serverVideos
import com.talbetix.smdd.b_client.ui.video_manage.settle
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.ui.video_manage.ui.VideoListAdapter
import com.talbetix.smdd.b_client.ui.video_manage.videoView
import com.talbetix.smdd.player_lib.ui.ijk.IjkVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditVideoActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
        onWifi()
    }

    @Test
    fun renamesTheVideoWhileItPlaysRefusingAnEmptyTitleAndSwitchesQuality() {
        val (video, manage, list) = openManagerOnPublished("旧的名字")
        list.row(0).findViewById<View>(R.id.video_list_swipe_menu_edit_btn).performClick()
        // The edit button starts the editor for a result; this one intent is used both to build
        // the editor and later to route the result back to the manage screen.
        val started = shadowOf(manage).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(EditVideoActivity::class.java, started.intent).setup().get()

        val player = edit.supportFragmentManager.fragments.filterIsInstance<IjkVideoFragment>().single()
        // settleUntil keeps running the looper until the player's data source is the smooth file
        // under the server's media path for this video's id.
        settleUntil { player.videoView().dataSource?.data == "${StandIn.server.baseUrl}/media/${video.id}/smooth.mp4" }
        assertEquals(IPlayer.STATE_STARTED, player.videoView().state)
        // The helper's return value must be the three offered qualities in this order; after the
        // choice the source must switch to high.mp4 and keep playing.
        assertEquals(listOf("流畅", "标清", "高清"), player.chooseQuality("流畅", "高清"))
        settleUntil { player.videoView().dataSource?.data == "${StandIn.server.baseUrl}/media/${video.id}/high.mp4" }
        assertEquals(IPlayer.STATE_STARTED, player.videoView().state)

        val title = edit.findViewById<EditText>(R.id.video_title_edit_text)
        assertEquals("旧的名字", title.text.toString())
        // An empty title is refused on the client: the toast appears and isFinishing stays false,
        // so nothing was sent.
        title.setText("")
        edit.findViewById<View>(R.id.toolbar_right_btn).performClick()
        settle()
        assertEquals("请输入视频名称", lastToast())
        assertFalse(edit.isFinishing)

        title.setText("新的名字")
        edit.findViewById<View>(R.id.toolbar_right_btn).performClick()
        // The editor finishes only after the server's reply, so the test polls rather than
        // settling once.
        settleUntil { edit.isFinishing }
        assertEquals("视频修改成功", lastToast())
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The server's list for the success status is searched by id, so only this video's name is
        // checked.
        assertEquals("新的名字", serverVideos("success").first { it.id == video.id }.name)

        // back on the list, the row is reloaded
        shadowOf(manage).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        // Row 0 of the manage list must change to the new name once the result arrives.
        settleUntil { (list.adapter as VideoListAdapter).data.firstOrNull()?.name == "新的名字" }
    }
}
