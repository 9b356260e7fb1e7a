/*
 * Drives the upload-list tab of VideoManageActivity through Robolectric, feeding TaskService's
 * task manager with tasks that the test authorises itself. Each test queues TaskInfoModel objects
 * and opens the screen with the refresh and jump actions. It then polls with settleUntil, reading
 * row texts, fields on the same task objects, the task database and the split-part directory under
 * taskConfig.fileSplitPath. Steps that must catch a task mid-upload run inside whileServerWaits,
 * and the checks on progress, completion and removal come after that block returns. setUp logs in
 * before anything is queued, and endUploadQueue runs after every test.
 */
package com.talbetix.smdd.b_client.ui.upload_list

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageActivity
import com.talbetix.smdd.b_client.ui.video_manage.endUploadQueue
import com.talbetix.smdd.b_client.ui.video_manage.list
import com.talbetix.smdd.b_client.ui.video_manage.pager
import com.talbetix.smdd.b_client.ui.video_manage.serverVideo
import com.talbetix.smdd.b_client.ui.video_manage.serverVideos
import com.talbetix.smdd.b_client.ui.video_manage.settle
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.ui.video_manage.uploadPlace
import com.talbetix.smdd.b_client.ui.video_manage.uploadTab
import com.talbetix.smdd.b_client.ui.video_manage.videoFile
import com.talbetix.smdd.b_client.ui.video_manage.whileServerWaits
import com.talbetix.smdd.b_client.utils.taskConfig
import com.talbetix.smdd.upload_lib.db.AppDataBaseHelper
import com.talbetix.smdd.upload_lib.db.DataBaseManagerImpl
import com.talbetix.smdd.upload_lib.onIo
import com.talbetix.smdd.upload_lib.service.TaskService
import com.talbetix.smdd.upload_lib.status.TaskStatus
import com.talbetix.smdd.upload_lib.task.TaskInfoModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadVideoListFragmentTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    @After
    fun tearDown() = endUploadQueue()

    /**
     * Looked up on every call rather than stored. It uses the app context and the same taskConfig
     * whose fileSplitPath the tests inspect for part files.
     */
    private fun manager() = TaskService.getTaskManager(AppContext, taskConfig)

    /** A video authorised by the server, as the add-video screen asks; [queue] then puts it in the upload queue. */
    private fun authorised(name: String, size: Int): TaskInfoModel {
        // The file gets the requested byte size. uploadPlace then supplies the id, URL, MD5,
        // authorization and expiry that the task copies, and the !! on videoId fails the test at
        // once if no id came back.
        val file = videoFile(name, size)
        val place = uploadPlace(file, name)
        return TaskInfoModel().apply {
            taskId = place.videoId!!
            createTime = System.currentTimeMillis()
            uri = place.url
            path = file
            // Read back from the file rather than taken from the argument, so the recorded size
            // always matches the bytes on disk.
            this.size = file.length()
            this.name = name
            md5 = place.contentMD5
            authorization = place.authorization
            expires = place.bmiExpires
            // Starts at STATUS_NONE. The tests later read WORKING, PAUSED and COMPLETED from this
            // same instance, so the manager updates the object it was handed.
            taskStatus = TaskStatus.STATUS_NONE
        }
    }

    /**
     * Runs newTask through onIo. Tests keep their reference to the task, because its progress and
     * taskStatus fields are what they poll afterwards.
     */
    private fun queue(task: TaskInfoModel) = onIo { manager().newTask(task) }

    /** The video screens opened on the upload list, as the add-video screen opens them. */
    private fun openUploads(): Pair<VideoManageActivity, UploadVideoListFragment> {
        // Both action strings go in one array extra. VideoManageActivityTest shows that this pair
        // puts the pager on index 3, the upload tab that uploadTab() returns.
        val activity = Robolectric.buildActivity(VideoManageActivity::class.java, VideoManageActivity.intentFor(AppContext)
            .putExtra("action", arrayOf("refresh_uploading", "jump_uploading"))).setup().get()
        return activity to activity.uploadTab()
    }

    /**
     * The RecyclerView is fetched first, and settle() then lets pending layout run so a holder
     * exists at position 0. The !! fails the test if the list is still empty.
     */
    private fun UploadVideoListFragment.row(): View =
        list(R.id.upload_list).let { settle(); it.findViewHolderForAdapterPosition(0)!!.itemView }

    /** Pause and resume are taken at most once every 500 ms. */
    private fun nextControl() = Thread.sleep(550)

    @Test
    fun aTaskShowsItsStateIsPausedThenResumedAndFinishes() {
        // 3 × 1 048 576 + 100 = 3 145 828 bytes, just past three MiB.
        val task = authorised("第三课", 3 * 1024 * 1024 + 100)
        // The block returns the activity and fragment as a Pair, so both stay usable after
        // whileServerWaits ends.
        val (activity, uploads) = whileServerWaits {
            queue(task)
            val (activity, uploads) = openUploads()
            // Status is matched with contains, while element 0 of shownTexts() is checked as the
            // video name.
            settleUntil { uploads.row().shownTexts().contains("上传中") }
            assertEquals("第三课", uploads.row().shownTexts()[0])
            nextControl()
            // The same row layout click toggles the task: here it pauses, and the second click
            // further down resumes.
            uploads.row().findViewById<View>(R.id.upload_item_layout).performClick()
            settleUntil { uploads.row().shownTexts().contains("已暂停") }
            activity to uploads
        }
        // the part on the line is answered, then the task stops
        settleUntil { task.progress == 0 }
        // Progress is awaited before STATUS_PAUSED is asserted, so the answered part has been
        // recorded by the time the status is read.
        settle()
        assertEquals(TaskStatus.STATUS_PAUSED, task.taskStatus)
        assertTrue(uploads.row().shownTexts().contains("已暂停"))

        nextControl()
        uploads.row().findViewById<View>(R.id.upload_item_layout).performClick()
        // The rest of the upload runs outside whileServerWaits, so the test waits for the
        // completion toast that carries the video name.
        settleUntil { lastToast() == "视频第三课上传完成" }
        assertEquals("完成", uploads.row().findViewById<TextView>(R.id.status).text.toString())
        // After completion the pager moves to index 2. The server's uploading list is then empty,
        // and the video's part directory is removed last.
        settleUntil { activity.pager().currentItem == 2 }
        assertTrue(serverVideos("uploading").isEmpty())
        settleUntil { !File(taskConfig.fileSplitPath, "第三课").exists() }
    }

    @Test
    fun aTaskKeptInTheDatabaseComesBackAfterARestartAndGoesOn() {
        // 2 MiB + 100 bytes; the wait below expects exactly three part files for this size.
        val task = authorised("第四课", 2 * 1024 * 1024 + 100)
        val parts = File(taskConfig.fileSplitPath, "第四课")
        whileServerWaits {
            queue(task)
            // split, its first part on the line: the user pauses it
            settleUntil { task.taskStatus == TaskStatus.STATUS_WORKING && parts.list()?.size == 3 }
            nextControl()
            // Paused through the manager directly, with no screen open.
            onIo { manager().pause(task) }
        }
        // the part on the line is answered and kept as the task's progress
        settleUntil { onIo { DataBaseManagerImpl(AppDataBaseHelper.getInstance(AppContext)).findTaskInfoById(task.taskId)?.progress } == 0 }

        // the app ends; the next start lists the task from its database and goes on with it
        Robolectric.buildService(TaskService::class.java).create().destroy()
        whileServerWaits {
            val (_, uploads) = openUploads()
            // No queue call happens in this block, so a row showing 上传中 means the task was listed
            // from the database and restarted.
            settleUntil { uploads.row().shownTexts().contains("上传中") }
            assertEquals("第四课", uploads.row().shownTexts()[0])
        }
        // The upload has run to its end once the video is known to the server and the part
        // directory has gone.
        settleUntil { serverVideo("第四课") != null }
        settleUntil { !parts.exists() }
    }

    @Test
    fun cancellingAPausedTaskAsksThenDropsItsPartsItsRowAndTheVideo() {
        val task = authorised("第五课", 2 * 1024 * 1024 + 100)
        val parts = File(taskConfig.fileSplitPath, "第五课")
        val uploads = whileServerWaits {
            queue(task)
            val (_, uploads) = openUploads()
            settleUntil { uploads.row().shownTexts().contains("上传中") }
            nextControl()
            uploads.row().findViewById<View>(R.id.upload_item_layout).performClick()
            settleUntil { uploads.row().shownTexts().contains("已暂停") }
            uploads
        }
        settleUntil { task.progress == 0 }
        // While the task is paused, its three parts are still on disk; the cancel below has to
        // remove them.
        assertEquals(3, parts.list()!!.size)

        // The swipe-menu delete button only opens a confirmation dialog, and nothing is dropped
        // until its positive button is clicked.
        uploads.row().findViewById<View>(R.id.upload_list_swipe_menu_delete_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val adapter = uploads.list(R.id.upload_list).adapter as UploadVideoListAdapter
        // After confirming, each of these must be empty or gone: the adapter, the part directory,
        // the manager's active tasks, the database row and the server's uploading list.
        settleUntil { adapter.data.isEmpty() }
        settleUntil { !parts.exists() }
        assertTrue(onIo { manager().getAllTasking() }.isEmpty())
        assertEquals(null, onIo { DataBaseManagerImpl(AppDataBaseHelper.getInstance(AppContext)).findTaskInfoById(task.taskId) })
        assertTrue(serverVideos("uploading").isEmpty())
    }

    @Test
    fun aRowScrolledOntoAWaitingTaskKeepsShowingItWhileTheFirstFinishes() {
        // Ten tasks of 2048 bytes each, enough rows for the list to scroll.
        val tasks = (1..10).map { authorised("第${it}段", 2048) }
        val list = whileServerWaits {
            tasks.forEach { queue(it) }
            val list = openUploads().second.list(R.id.upload_list)
            settleUntil { list.adapter!!.itemCount == 10 && tasks[0].taskStatus == TaskStatus.STATUS_WORKING }
            // the user scrolls down: the rows that left at the top are reused for those coming in
            repeat(10) { list.scrollBy(0, 60); settle(50) }
            list
        }
        // the first task finishes (its parts dropped), the next one is held at the server
        val end = System.currentTimeMillis() + 10000
        // Polls with plain sleeps and a 10 000 ms deadline. The loop leaves only when task 1 is
        // COMPLETED and its part directory no longer exists.
        while (tasks[0].taskStatus != TaskStatus.STATUS_COMPLETED || File(taskConfig.fileSplitPath, "第1段").exists()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(2)
        }
        // Every attached child must show 等待中. A reused view still showing the finished task's
        // state would make the two lists differ.
        whileServerWaits {
            settle()
            assertEquals(List(list.childCount) { "等待中" }, (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.status).text.toString() })
        }
    }
}
