/*
 * Drives LivingActivity under Robolectric against StandIn.server. It checks the setup screen, the
 * countdown before streaming, the room chat, the audience list and each way of leaving. Every test
 * opens the activity through open(), which loads the user over the repositories and records the
 * controller in screens so tearDown can close it. Viewers made by guest() join the room's
 * WebSocket chat and add each text frame they receive to heard, while inRoom() reads the server's
 * private membership map so tests can wait for exact member counts. Timed steps are moved on by
 * idling the main looper's clock, and network replies are awaited with waitFor or settleUntil.
 */
package com.talbetix.smdd.b_client.ui.living

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.laifeng.sopcastsdk.configuration.CameraConfiguration
import com.laifeng.sopcastsdk.stream.sender.rtmp.RtmpSender
import com.laifeng.sopcastsdk.ui.CameraLivingView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.talbetix.smdd.b_client.text
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.account.AccountManager
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.repository.LiveRepository
import com.talbetix.smdd.b_client.data.repository.UploadFileRepository
import com.talbetix.smdd.b_client.data.repository.UserSubjectInfoRepository
import com.talbetix.smdd.b_client.ktx.ext.md5
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.ui.home.standInStore
import com.talbetix.smdd.b_client.ui.user_info.answerPick
import com.talbetix.smdd.b_client.ui.user_info.photo
import com.talbetix.smdd.b_client.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class LivingActivityTest {

    /**
     * Every controller built by open(). tearDown closes each one, so a test that finishes an
     * activity itself removes it from this list first.
     */
    private val screens = ArrayList<ActivityController<LivingActivity>>()
    /**
     * Sockets made by guest(). tearDown closes each one with the normal-closure code 1000.
     */
    private val guests = ArrayList<WebSocket>()
    /**
     * Synchronized because OkHttp calls the listener on its own threads while the test thread
     * polls the size.
     */
    private val heard = Collections.synchronizedList(ArrayList<String>())
    /**
     * Read again on every use, because the room is keyed by the logged-in account's id, which
     * StandIn.login() sets in setUp.
     */
    private val roomId get() = AccountManager.userId

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
        shadowOf(AppContext as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Sockets left by an earlier test may still be leaving the room; starting only once it is
        // empty keeps the exact counts asserted below true.
        waitFor { inRoom().isEmpty() }
    }

    @After
    fun tearDown() {
        guests.forEach { it.close(1000, null) }
        screens.forEach { it.close() }
    }

    /** Opened as home opens it: with the user model home loaded (PageSubjectInfoViewModel.userInfoModel). */
    private fun open(): LivingActivity {
        // The call runs on the IO dispatcher and its result is cast straight to Success, so a
        // failed user request ends the test with a ClassCastException before any activity is
        // built.
        val user = (runBlocking(Dispatchers.IO) { UserSubjectInfoRepository().userInfo() } as Result.Success).data
        // setup() runs create, start and resume, so the views and the view model are ready when
        // this returns.
        return Robolectric.buildActivity(LivingActivity::class.java, LivingActivity.intentFor(AppContext, user))
            .also { screens.add(it) }.setup().get()
    }

    /** Who the stand-in's chat holds in the host's room (account ids or guest names). */
    @Suppress("UNCHECKED_CAST")
    private fun inRoom(): List<String> {
        // The private field live maps a room id to that room's members, each held as connection to
        // label; it is read by reflection because nothing public exposes it.
        val live = StandIn.server.javaClass.getDeclaredField("live").run { isAccessible = true; get(StandIn.server) } as Map<String, Map<Any, String>>
        // The read is taken under the store's monitor, as the other store reads in these tests
        // are. A room missing from the map gives an empty list rather than null.
        return synchronized(standInStore()) { live[roomId]?.values?.toList() ?: listOf() }
    }

    /** A viewer on the consumer app joining the room's chat. */
    private fun guest(): WebSocket = OkHttpClient().newWebSocket(Request.Builder().url("${StandIn.server.wsUrl}?userid=&roomid=$roomId").build(),
        object : WebSocketListener() {
            // Only text frames are recorded, and the guest never answers them.
            override fun onMessage(webSocket: WebSocket, text: String) { heard.add(text) }
        }).also { guests.add(it) }

    private fun RecyclerView.rowText(position: Int, id: Int): String {
        // The row may not be laid out yet, and settling until its holder exists keeps the !! on
        // the next line from failing.
        settleUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    /**
     * Runs whatever main-looper work falls due in the next 100 ms of the looper's clock; it does
     * not wait for network replies.
     */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * The RTMP sender is a private field of CameraLivingView, so field() reads it by reflection.
     */
    private fun LivingActivity.sender() = findViewById<CameraLivingView>(R.id.live_view).field("sender") as RtmpSender
    /**
     * getDeclaredField looks only at the runtime class's own fields, so a field declared on a
     * superclass throws NoSuchFieldException.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).run { isAccessible = true; get(this@field) }

    /** Picks the PopupMenu item with this label; returns the labels offered. */
    private fun LivingActivity.choose(id: Int, label: String): List<String> {
        click(id)
        // Idling runs the posted work that shows the popup, so latestPopupWindow then refers to
        // this menu.
        shadowOf(Looper.getMainLooper()).idle()
        // Depth-first search for the first ListView in the popup's view tree, which may sit below
        // wrapper layouts.
        fun View.listIn(): ListView? = this as? ListView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).listIn() } }
        val menu = shadowOf(AppContext as Application).latestPopupWindow.contentView.listIn()!!
        // The labels are taken in adapter order, so the list returned shows the order in which the
        // menu offers them.
        val labels = (0 until menu.adapter.count).map { (menu.adapter.getItem(it) as MenuItem).title.toString() }
        menu.performItemClick(null, labels.indexOf(label), menu.adapter.getItemId(labels.indexOf(label)))
        return labels
    }

    private fun LivingActivity.pickCover(file: File) {
        click(R.id.live_cover)
        assertEquals(188, answerPick(file))
    }

    /**
     * Three entries means the no-PPT choice plus the two documents the server holds, as the label
     * list in the first test shows.
     */
    private fun LivingActivity.docsLoaded() = waitFor { mViewModel.getDocsListData().value!!.size == 3 }

    /** Types the title and starts; the 3-second countdown runs on the main looper's clock. */
    private fun LivingActivity.goLive(title: String) {
        findViewById<EditText>(R.id.live_title_text_view).setText(title)
        click(R.id.start_live)
        // The countdown shows only once the server has answered the start request with a push
        // address, so this wait also covers that network call.
        waitFor { shown(R.id.countdown_text) }
        // The seconds left, rounded down: "2" once a moment has passed since the address came.
        assertTrue(text(R.id.countdown_text), text(R.id.countdown_text) in setOf("3", "2"))
        assertFalse(shown(R.id.live_setting_layout))
        assertFalse(findViewById<View>(R.id.start_live).isEnabled)
        assertEquals(title, text(R.id.room_name))
        // Two of the three seconds later the countdown is still up and nothing is connected. The
        // last second connects the sender and hides the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(shown(R.id.countdown_text))
        assertFalse(sender().isConnected)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(shown(R.id.countdown_text))
        assertTrue(sender().isConnected)
        assertEquals("直播已开始", lastToast())
    }

    private fun pushAddress(quality: String) = StandIn.server.baseUrl.replace("http://", "rtmp://") + "/live/$roomId?quality=$quality"

    @Test
    fun preparesWithTheHostTheRoomsCoverAndDocumentsAndTheChoices() {
        // The cover an earlier live left on the room, sent through the app's own repositories.
        val earlier = photo("earlier")
        // The cover is set and uploaded before open(), so the activity has an existing room cover
        // to load.
        runBlocking(Dispatchers.IO) {
            val place = (LiveRepository().setCover(earlier.md5(), "") as Result.Success).data
            UploadFileRepository().uploadFile(place.url, place.contentMD5, place.authorization, place.bmiExpires, null, earlier)
        }
        val live = open()
        // The title shows the host's nickname from the loaded user, the same name the chat lines
        // use as sender.
        assertEquals("知行学堂", live.text(R.id.live_title))
        assertTrue(live.shown(R.id.live_setting_layout) && live.shown(R.id.back_btn))
        // With nothing chosen yet, the document picker shows the no-PPT option.
        assertEquals("不需要PPT", live.text(R.id.live_docs))
        // Both images load asynchronously, so the looper is settled until each ImageView has a
        // drawable.
        settleUntil { live.findViewById<ImageView>(R.id.live_cover).drawable != null && live.findViewById<ImageView>(R.id.user_cover).drawable != null }

        live.docsLoaded()
        assertEquals(listOf("不需要PPT", "第一讲 Kotlin 基础.pptx", "构图入门.pdf"), live.choose(R.id.live_docs, "构图入门.pdf"))
        assertEquals("构图入门.pdf", live.text(R.id.live_docs))
        // Five qualities are offered, highest first. Picking 标清 sets the sender's width to 540.
        assertEquals(listOf("2K", "超清", "高清", "标清", "流畅"), live.choose(R.id.live_quality, "标清"))
        assertEquals("标清", live.text(R.id.live_quality))
        assertEquals(540, live.sender().field("width"))

        val camera = live.findViewById<CameraLivingView>(R.id.live_view)
        // The camera starts on the front facing, and one tap on the switch button changes it to
        // the back.
        assertEquals(CameraConfiguration.Facing.FRONT, (camera.field("cameraConfiguration") as CameraConfiguration).facing)
        live.click(R.id.switch_camera)
        assertEquals(CameraConfiguration.Facing.BACK, (camera.field("cameraConfiguration") as CameraConfiguration).facing)

        live.pickCover(photo("tonight"))
    }

    @Test
    fun startsAfterTheCountdownOnTheServersPushAddressWithCoverAndPptPages() {
        val live = open()
        live.docsLoaded()
        val cover = photo("cover")
        live.pickCover(cover)
        live.choose(R.id.live_docs, "第一讲 Kotlin 基础.pptx")
        live.choose(R.id.live_quality, "高清")
        live.goLive("Kotlin 协程直播")

        // 高清 is pushed as quality 720p, and the room record on the server holds the same value.
        assertEquals(pushAddress("720p"), live.sender().address)
        assertTrue(live.findViewById<CameraLivingView>(R.id.live_view).isLiving)
        val store = standInStore()
        // The first document in the store is the one compared with the room's ppt field.
        val doc = store.docs.values.first()
        synchronized(store) {
            val room = store.rooms[roomId]!!
            // The server's room keeps the typed title, the quality and the chosen document's id,
            // and the stored cover bytes equal the picked file's bytes.
            assertEquals(listOf("Kotlin 协程直播", "720p", doc.id), listOf(room.title, room.quality, room.ppt))
            assertEquals(store.fileUrl(room.coverId), room.cover)
            assertArrayEquals(cover.readBytes(), store.files[room.coverId])
        }

        // The chosen PPT's pages, behind the PPT button.
        val pages = live.findViewById<ViewPager2>(R.id.doc_list)
        // The chosen pptx has four pages. The adapter fills only after the page request returns,
        // which is why the test waits.
        waitFor { (pages.adapter as PptAdapter).data.size == 4 }
        assertTrue(live.shown(R.id.ppt_btn))
        assertFalse(live.shown(R.id.doc_layout))
        live.click(R.id.ppt_btn)
        assertTrue(live.shown(R.id.doc_layout))
        // Jumping to the last page, at index 3, should show 4 as its number, a left arrow and no
        // right arrow.
        pages.setCurrentItem(3, false)
        // The only child of ViewPager2 is its internal RecyclerView, which holds the page rows.
        assertEquals("4", (pages.getChildAt(0) as RecyclerView).rowText(3, R.id.index_text))
        assertTrue(live.shown(R.id.left_arrow))
        assertFalse(live.shown(R.id.right_arrow))
        live.click(R.id.ppt_btn)
        assertFalse(live.shown(R.id.doc_layout))
    }

    @Test
    fun chatsWithTheRoomEachLineWithItsSenderAndTheOnlineCount() {
        val live = open()
        live.docsLoaded()
        live.choose(R.id.live_docs, "不需要PPT")
        live.goLive("答疑")
        // No quality was picked, so the default one pushes at 1080p.
        assertEquals(pushAddress("1080p"), live.sender().address)
        // With no PPT chosen, the room's ppt is an empty string and the PPT button stays hidden.
        assertEquals("", synchronized(standInStore()) { standInStore().rooms[roomId]!!.ppt })
        assertFalse(live.shown(R.id.ppt_btn))

        guest()
        // Two members means the host plus this one guest.
        waitFor { inRoom().size == 2 }
        val barrage = live.findViewById<RecyclerView>(R.id.barrage_list)

        // The surrounding spaces are trimmed, so the row reads nickname, a colon, then the text
        // alone.
        live.findViewById<EditText>(R.id.send_message_text).setText("  大家好  ")
        live.click(R.id.send_message_btn)
        settleUntil { barrage.adapter!!.itemCount == 1 }
        assertEquals("知行学堂:大家好", barrage.rowText(0, R.id.barrage_item))
        // The watch count of 2 takes in both the host and the guest.
        assertEquals("2", live.text(R.id.watch_num))
        assertEquals("", live.text(R.id.send_message_text))
        assertTrue(live.findViewById<View>(R.id.send_message_btn).isEnabled)
        // The guest receives the host's line as JSON that carries the sender's nickname.
        waitFor { heard.size == 1 }
        assertEquals("知行学堂", JsonParser.parseString(heard[0]).asJsonObject["nickname"].asString)

        // The guest joined with an empty userid, so its label is whatever the server gave it; the
        // test finds it as the only member that is not the host.
        val viewer = inRoom().single { it != roomId }
        guests[0].send("老师好")
        settleUntil { barrage.adapter!!.itemCount == 2 }
        // The guest's plain-text line appears under that label.
        assertEquals("$viewer:老师好", barrage.rowText(1, R.id.barrage_item))
    }

    @Test
    fun showsEveryLineOfABurstInOrder() {
        val live = open()
        guest()
        waitFor { inRoom().size == 2 }
        val burst = (1..4).map { "问题 $it" }
        burst.forEach { guests[0].send(it) }
        // All four reach the app before its main thread runs again.
        val end = System.currentTimeMillis() + 10000
        // Polls every 10 ms for up to 10 seconds on the test thread without idling the main
        // looper, so anything the app receives stays queued.
        while (heard.size < 4) { assertTrue("timed out", System.currentTimeMillis() < end); Thread.sleep(10) }
        // The extra 300 ms gives the app's own socket time to receive the same four frames.
        Thread.sleep(300)
        // Before going live the list is hidden, so its data is read rather than its rows.
        val rows = (live.findViewById<RecyclerView>(R.id.barrage_list).adapter as BarrageAdapter).data
        // settleUntil runs the main looper, so the queued lines reach the adapter in the order
        // they arrived.
        settleUntil { rows.size == 4 }
        assertEquals(burst, rows.map { it.message })
    }

    @Test
    fun showsTheAudiencePagedFromTheCountRefreshedAndClosedByBackOrATap() {
        val live = open()
        live.goLive("直播")
        repeat(12) { guest() }
        // Thirteen members means the host plus twelve guests.
        waitFor { inRoom().size == 13 }
        // distinct keeps each label once, and the order matches the server's member order that the
        // list is compared against.
        val viewers = inRoom().filter { it != roomId }.distinct()
        val list = live.findViewById<RecyclerView>(R.id.user_list)
        val adapter = list.adapter as UserListAdapter
        fun names() = adapter.data.map { it.nickname }

        live.click(R.id.watch_num)
        // The first page holds 10 viewers.
        settleUntil { live.shown(R.id.user_list_layout) && adapter.data.size == 10 }
        assertEquals(viewers.take(10), names())
        assertEquals(viewers[0], list.rowText(0, R.id.user_nickname))
        assertEquals("直播", live.text(R.id.user_list_title))
        // Scrolled to the end, the next page comes, then an empty one ends the paging.
        list.scrollToPosition(10)
        settleUntil { adapter.data.size == viewers.size }
        list.scrollToPosition(adapter.itemCount - 1)
        settleUntil { adapter.loadMoreView.loadMoreStatus == LoadMoreView.STATUS_END }
        assertEquals(viewers, names())

        // The count again: the list is cleared and redrawn with page 1.
        live.click(R.id.watch_num)
        settleUntil { adapter.data.size == 10 }
        assertEquals(viewers[0], list.rowText(0, R.id.user_nickname))
        val refresh = live.findViewById<SmartRefreshLayout>(R.id.refresh_user_list)
        refresh.autoRefresh()
        // Pull-to-refresh also reloads page 1. The wait covers both the refresh state returning to
        // None and the reload.
        settleUntil { refresh.state == RefreshState.None && adapter.data.size == 10 }
        assertEquals(viewers.take(10), names())

        // Back closes only the audience panel; the activity stays open.
        live.onBackPressed()
        assertFalse(live.shown(R.id.user_list_layout))
        assertFalse(live.isFinishing)
        live.click(R.id.watch_num)
        settleUntil { live.shown(R.id.user_list_layout) }
        val preview = live.findViewById<View>(R.id.live_view)
        val down = SystemClock.uptimeMillis()
        // A tap on the camera preview, made of a down and an up 50 ms apart at the same point,
        // also closes the panel.
        preview.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200f, 300f, 0))
        preview.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 200f, 300f, 0))
        assertFalse(live.shown(R.id.user_list_layout))
    }

    @Test
    fun endsTheLiveOnConfirmAndLeaves() {
        val live = open()
        live.goLive("告别直播")
        // Only the host is in the room.
        waitFor { inRoom() == listOf(roomId) }
        live.click(R.id.close_live)
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("确定要结束直播吗？", shadowOf(ask).message.toString())
        // The negative button dismisses the dialog and keeps the stream connected.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(ask.isShowing)
        assertFalse(live.isFinishing)
        assertTrue(live.sender().isConnected)

        live.onBackPressed()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The neutral button is the one that ends the live: the sender disconnects, living stops
        // and the activity finishes.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(live.sender().isConnected)
        assertFalse(live.findViewById<CameraLivingView>(R.id.live_view).isLiving)
        assertTrue(live.isFinishing)
        // The finished controller is closed here and taken out of screens, so the host leaves the
        // room and tearDown does not close it again.
        screens.removeAt(0).close()
        waitFor { inRoom().isEmpty() }

        // Before going live, the back arrow just leaves.
        val again = open()
        // The host joins the room chat even before going live.
        waitFor { inRoom() == listOf(roomId) }
        again.click(R.id.back_btn)
        assertTrue(again.isFinishing)
    }

    @Test
    fun leavingDuringTheCountdownStartsNoStream() {
        val live = open()
        live.findViewById<EditText>(R.id.live_title_text_view).setText("不播了")
        live.click(R.id.start_live)
        waitFor { live.shown(R.id.countdown_text) }
        // The sender is taken while the view still exists, so it can be checked after the activity
        // is destroyed.
        val sender = live.sender()
        live.click(R.id.close_live)
        assertTrue(live.isFinishing)
        screens.removeAt(0).pause().stop().destroy()
        // Four seconds runs past the 3-second countdown, so any pending start would have fired by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(sender.isConnected)
    }

    @Test
    fun refusesAnEmptyTitleAndAnEmptyChatLine() {
        val live = open()
        live.findViewById<EditText>(R.id.live_title_text_view).setText("   ")
        live.click(R.id.start_live)
        // A blank title gives this toast; the setup stays visible and the start button is enabled
        // again.
        waitFor { lastToast() == "请输入直播标题" }
        assertTrue(live.shown(R.id.live_setting_layout))
        assertTrue(live.findViewById<View>(R.id.start_live).isEnabled)
        // No non-empty title reached the server's room, so no start request went out.
        assertEquals(null, synchronized(standInStore()) { standInStore().rooms[roomId]?.title?.takeIf { it.isNotEmpty() } })

        Thread.sleep(1010) // the start button's guard against double taps
        live.goLive("正式开始")
        guest()
        waitFor { inRoom().size == 2 }
        live.findViewById<EditText>(R.id.send_message_text).setText("   ")
        live.click(R.id.send_message_btn)
        assertEquals("弹幕内容不能为空", lastToast())
        // Running the looper, pausing in real time and running it again gives any stray send time
        // to reach the guest or the list.
        frames()
        Thread.sleep(200)
        frames()
        assertTrue(heard.isEmpty())
        assertEquals(0, live.findViewById<RecyclerView>(R.id.barrage_list).adapter!!.itemCount)
    }
}
