/*
 * Opens PreviewVideoActivity from a published video's row in the video manager, using helpers
 * shared with the video_manage tests. It checks the activity's single IjkVideoFragment player in
 * three ways. The player starts on the smooth-quality media URL at full-screen size, changes to
 * the standard file when another quality is chosen, and back finishes the activity.
 */
package com.talbetix.smdd.b_client.ui.preview_video

import android.view.View
import android.widget.FrameLayout
import com.kk.taurus.playerbase.player.IPlayer
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.ui.video_manage.chooseQuality
import com.talbetix.smdd.b_client.ui.video_manage.onWifi
import com.talbetix.smdd.b_client.ui.video_manage.openManagerOnPublished
import com.talbetix.smdd.b_client.ui.video_manage.row
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.ui.video_manage.videoView
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.player_lib.ui.ijk.IjkVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreviewVideoActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
        onWifi()
    }

    @Test
    fun aPublishedVideoPlaysFullScreenChangesQualityAndBackLeaves() {
        val (video, manage, list) = openManagerOnPublished("预览的视频")
        list.row(0).findViewById<View>(R.id.video_list_item_video_item).performClick()
        // The row click only records a started intent, and the preview activity is built from it.
        val preview = Robolectric.buildActivity(PreviewVideoActivity::class.java, manage.startedIntent()).setup().get()

        val player = preview.supportFragmentManager.fragments.filterIsInstance<IjkVideoFragment>().single()
        // Each quality is a file under the video's media path, for example $url/smooth.mp4 and
        // $url/standard.mp4.
        val url = "${StandIn.server.baseUrl}/media/${video.id}"
        settleUntil { player.videoView().dataSource?.data == "$url/smooth.mp4" }
        assertEquals(IPlayer.STATE_STARTED, player.videoView().state)
        val size = player.videoView().layoutParams
        // Both the width and the height are MATCH_PARENT, so the player fills the screen.
        assertEquals(listOf(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT), listOf(size.width, size.height))

        // The picker offers three labels. After the change the data source moves to the standard
        // file and playback is started again.
        assertEquals(listOf("流畅", "标清", "高清"), player.chooseQuality("流畅", "标清"))
        settleUntil { player.videoView().dataSource?.data == "$url/standard.mp4" }
        assertEquals(IPlayer.STATE_STARTED, player.videoView().state)

        // Back finishes the preview activity.
        preview.onBackPressed()
        assertTrue(preview.isFinishing)
    }
}
