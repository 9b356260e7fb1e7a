package com.talbetix.smdd.b_client.ui.video_manage

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.talbetix.smdd.b_client.allFragments
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.UploadInfoModel
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.data.repository.AddEditVideoRepository
import com.talbetix.smdd.b_client.data.repository.VideoListRepository
import com.talbetix.smdd.b_client.ktx.ext.md5
import com.talbetix.smdd.b_client.ui.upload_list.UploadVideoListFragment
import com.talbetix.smdd.b_client.ui.video_manage.ui.VideoListAdapter
import com.talbetix.smdd.b_client.ui.video_manage.ui.VideoListFragment
import com.talbetix.smdd.b_client.utils.taskConfig
import com.kk.taurus.playerbase.widget.BaseVideoView
import com.lib.player_library.ui.PlayFragment
import com.talbetix.smdd.upload_lib.resetDataBaseHelper
import com.talbetix.smdd.upload_lib.service.TaskService
import com.talbetix.smdd.upload_lib.task.TaskResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.time.Duration

/** A video file of the given size in the app's cache (bytes that differ from file to file). */
fun videoFile(name: String, size: Int): File {
    val file = File(AppContext.cacheDir, "$name.mp4")
    val seed = name.hashCode()
    file.writeBytes(ByteArray(size) { (it * 31 + seed).toByte() })
    return file
}

/** An upload authorisation as the add-video screen asks for it (GET /sdc/fms/videos/auth). */
fun uploadPlace(file: File, name: String): UploadInfoModel = runBlocking(Dispatchers.IO) {
    (AddEditVideoRepository().addVideo(md5(file), file.length(), name) as Result.Success).data
}

/** The videos of one status, page 1, as the server lists them. */
fun serverVideos(status: String): List<VideoInfoModel> = runBlocking(Dispatchers.IO) {
    (VideoListRepository().videoList(1, status) as Result.Success).data.videoList
}

/** A video of mine as the server lists it, in whichever status it is past the upload (the status moves on meanwhile: asked in that order). */
fun serverVideo(name: String): VideoInfoModel? =
    listOf("transcoding", "checking", "success").flatMap { serverVideos(it) }.firstOrNull { it.name == name }

/** Uploads each video in one part through the app's taskConfig and waits until the stand-in has published them all (page 1, newest first). */
fun publishVideos(vararg names: String): List<VideoInfoModel> {
    for (name in names) {
        val file = videoFile(name, 2048)
        val place = uploadPlace(file, name)
        val sent = taskConfig.upload(place.url, place.contentMD5, place.authorization, place.bmiExpires, "bytes 0-2047/2048", file)
        check(sent is TaskResult.Complete) { "upload refused: $sent" }
    }
    val end = System.currentTimeMillis() + 10000
    while (!serverVideos("success").map { it.name }.containsAll(names.toList())) {
        check(System.currentTimeMillis() < end) { "videos not published" }
        Thread.sleep(50)
    }
    return serverVideos("success")
}

/** Publishes a video and opens the video manager until its published list shows it, first, above the three seeded ones. Returns the video, the manager and that list. */
fun openManagerOnPublished(name: String): Triple<VideoInfoModel, VideoManageActivity, RecyclerView> {
    val video = publishVideos(name).first()
    val manage = Robolectric.buildActivity(VideoManageActivity::class.java, VideoManageActivity.intentFor(AppContext)).setup().get()
    val list = manage.videoTab(0).list(R.id.video_manage_video_list)
    settleUntil { (list.adapter as VideoListAdapter).data.size == 4 }
    return Triple(video, manage, list)
}

/** Holds the stand-in's answers (its data lock) while the block runs, as a slow link would: requests wait. */
fun <T> whileServerWaits(block: () -> T): T {
    val field = StandIn.server.javaClass.getDeclaredField("store")
    field.isAccessible = true
    return synchronized(field.get(StandIn.server)) { block() }
}

/** Runs the main looper's work with its clock moving on (frames, the pager's delayed page switch). */
fun settle(ms: Long = 200) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Ends the upload queue as the app's end does (TaskService destroyed), and lets the next test have its own database. */
fun endUploadQueue() {
    Robolectric.buildService(TaskService::class.java).create().destroy()
    resetDataBaseHelper()
}

fun FragmentActivity.pager(): ViewPager2 = findViewById(R.id.view_pager)

/** The page fragment of one video status (0 published, 1 in audit, 2 transcoding, 4 failed), once the pager has made it. */
fun FragmentActivity.videoTab(type: Int): VideoListFragment {
    fun find() = supportFragmentManager.allFragments().filterIsInstance<VideoListFragment>().find { it.arguments?.getInt("list_type") == type }
    settleUntil { find()?.view != null }
    return find()!!
}

/** The upload list tab, once the pager has made it. */
fun FragmentActivity.uploadTab(): UploadVideoListFragment {
    fun find() = supportFragmentManager.allFragments().filterIsInstance<UploadVideoListFragment>().find { it.view != null }
    settleUntil { find() != null }
    return find()!!
}

fun Fragment.list(id: Int): RecyclerView = requireView().findViewById(id)

/** The row view at a position (laid out first if it is off screen). */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    settle()
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** The device is on Wi-Fi (Robolectric's default network is mobile data, where the player waits for the user's go-ahead). */
fun onWifi() {
    val manager = AppContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
}

/** The player's video view (the PlayerBase stand-in keeps the data source and state it is given). */
fun PlayFragment.videoView(): BaseVideoView = requireView().findViewById(com.talbetix.smdd.player_lib.R.id.video_view)

/** The controller cover's definition label. */
fun PlayFragment.definitionLabel(): TextView =
    requireView().findViewById(com.talbetix.smdd.player_lib.R.id.cover_player_controller_text_view_definition)

/** Picks the item with the given label in the popup menu shown last. Returns the labels it offered. */
fun pickPopupItem(label: String): List<String> {
    fun View.listIn(): ListView? = this as? ListView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).listIn() } }
    val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.listIn()!!
    val labels = (0 until menu.adapter.count).map { (menu.adapter.getItem(it) as MenuItem).title.toString() }
    val position = labels.indexOf(label)
    menu.performItemClick(null, position, menu.adapter.getItemId(position))
    return labels
}

/** Taps the definition label, which must show the current quality, and picks the given one. Returns the labels offered. */
fun PlayFragment.chooseQuality(current: String, label: String): List<String> {
    assertEquals(current, definitionLabel().text.toString())
    definitionLabel().performClick()
    settle()
    return pickPopupItem(label)
}
