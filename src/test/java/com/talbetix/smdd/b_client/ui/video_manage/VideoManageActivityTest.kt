/*
 * Tests VideoManageActivity's five tabs against videos published on the server through the
 * package's helpers. It covers paging at ten rows, pull-to-refresh reloading page 1, deletion
 * behind a confirmation dialog, and a delete answer that arrives after the list was pulled again.
 * open() builds the activity, adds the action array only when one is given, and settles before
 * returning. Each test logs in first and ends the upload queue afterwards.
 */
package com.talbetix.smdd.b_client.ui.video_manage

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.data.repository.AddEditVideoRepository
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.video_manage.ui.VideoListAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class VideoManageActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    @After
    fun tearDown() = endUploadQueue()

    /**
     * The action extra is added only for a non-empty vararg, so open() with no arguments starts
     * the screen without any action.
     */
    private fun open(vararg action: String) = Robolectric.buildActivity(VideoManageActivity::class.java,
        VideoManageActivity.intentFor(AppContext).apply { if (action.isNotEmpty()) putExtra("action", arrayOf(*action)) })
        .setup().get().also { settle() }

    @Test
    fun browsesTheFiveTabsPagedRefreshedByPullingAndTheCallersActionPicksTheTab() {
        // with the seed's three, eleven published videos
        val names = (1..8).map { "课程视频$it" }
        publishVideos(*names.toTypedArray())
        // Newest first: the eight new names in reverse, then the three seeded videos. That gives
        // 11 in all.
        val all = names.reversed() + listOf("协程入门", "函数与 Lambda", "变量与类型")
        val activity = open()
        val tabs = activity.findViewById<TabLayout>(R.id.common_tab_layout)
        assertEquals(listOf("发布成功", "审核中", "转码中", "上传中", "发布失败"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })

        // page 1 holds ten, newest first; the last row asks for page 2
        val published = activity.videoTab(0)
        val list = published.list(R.id.video_manage_video_list)
        val adapter = list.adapter as VideoListAdapter
        settleUntil { adapter.data.size == 10 }
        // Page 1 is 课程视频8 down to 课程视频1 plus two seeded videos, ten items in all.
        assertEquals(all.take(10), adapter.data.map { it.name })
        assertTrue(list.row(0).shownTexts().contains("课程视频8"))
        // Asking for position 10, one past the ten loaded items, triggers the page-2 load, which
        // adds the last seeded video.
        list.row(10)
        settleUntil { adapter.data.size == 11 }
        assertEquals(all, adapter.data.map { it.name })

        // pulling reloads from page 1: a name changed on the server shows
        runBlocking(Dispatchers.IO) { AddEditVideoRepository().editVideo(adapter.data[0].id, "改过的名字") }
        published.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        settleUntil { adapter.data.firstOrNull()?.name == "改过的名字" }
        // The refresh reloads only page 1, so the list drops back from 11 to 10.
        assertEquals(10, adapter.data.size)

        // the failed tab has none
        tabs.getTabAt(4)!!.select()
        val failed = activity.videoTab(4)
        settleUntil { failed.requireView().shownTexts().contains("暂无数据") }

        // opened by the add-video screen: the upload list tab
        assertEquals(3, open("refresh_uploading", "jump_uploading").pager().currentItem)
    }

    @Test
    fun deletingAVideoAsksFirstThenRemovesItsRowAndTheServerForgetsIt() {
        // Two new videos plus the three seeded ones make the five rows awaited below.
        val video = publishVideos("要删除的视频", "留下的视频").first { it.name == "要删除的视频" }
        val activity = open()
        val list = activity.videoTab(0).list(R.id.video_manage_video_list)
        val adapter = list.adapter as VideoListAdapter
        settleUntil { adapter.data.size == 5 }
        // The row is found by id rather than by assuming where the new video sorts.
        val position = adapter.data.indexOfFirst { it.id == video.id }
        list.row(position).findViewById<View>(R.id.video_list_swipe_menu_delete_btn).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("确定删除该视频吗？", shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { adapter.data.size == 4 }
        val left = listOf("留下的视频", "协程入门", "函数与 Lambda", "变量与类型")
        assertEquals(left, adapter.data.map { it.name })
        // The server's published list must match the screen's four rows in the same order.
        assertEquals(left, serverVideos("success").map { it.name })
    }

    @Test
    fun aDeleteAnsweredAfterTheListWasPulledAgainLeavesTheFreshList() {
        val video = publishVideos("要删除的视频").first()
        // The controller is kept so the activity's pause and resume can be driven later.
        val screen = Robolectric.buildActivity(VideoManageActivity::class.java, VideoManageActivity.intentFor(AppContext)).setup()
        val published = screen.get().videoTab(0)
        val list = published.list(R.id.video_manage_video_list)
        val adapter = list.adapter as VideoListAdapter
        settleUntil { adapter.data.size == 4 }
        whileServerWaits {
            list.row(0).findViewById<View>(R.id.video_list_swipe_menu_delete_btn).performClick()
            (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // the user leaves the app and comes back (the waiting dialog goes) ...
            screen.pause().resume()
        }
        // ... and pulls the list before the delete's answer is shown
        val end = System.currentTimeMillis() + 10000
        // Polls the server until the video is gone, so the delete is known to be done before the
        // pull.
        while (serverVideos("success").any { it.id == video.id }) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
        published.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        settleUntil { adapter.data.size == 3 }
        // An extra settle lets any late handling of the delete answer run. The list must still be
        // exactly the three fresh rows, with no further row removed.
        settle()
        assertEquals(listOf("协程入门", "函数与 Lambda", "变量与类型"), adapter.data.map { it.name })
    }
}
