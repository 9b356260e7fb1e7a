/*
 * Robolectric tests of the subject detail screen, plus helpers that other subject tests share.
 * addSection writes a published video and a section straight into the server's maps. tab waits
 * until a fragment of a given type has a view. openSubject opens the screen with a subject as the
 * shelf list passes it. The tests open the screen from the list or by id, read the introduction
 * and catalog tabs, and play sections in the ijk player fragment with quality change, error retry
 * and rotation. They also check the watermark and the share popup. Loopers are driven with settle
 * and settleUntil throughout.
 */
package com.talbetix.smdd.b_client.ui.subject_info

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Chapter
import backend.Section
import backend.Video
import com.kk.taurus.playerbase.player.IPlayer
import com.talbetix.smdd.b_client.allFragments
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.subject_info.ui.catalog.CatalogFragment
import com.talbetix.smdd.b_client.ui.subject_info.ui.info.SubjectInfoFragment
import com.talbetix.smdd.b_client.ui.subject_manage.listedSubject
import com.talbetix.smdd.b_client.ui.subject_manage.onServer
import com.talbetix.smdd.b_client.ui.subject_manage.subjectNamed
import com.talbetix.smdd.b_client.ui.video_manage.chooseQuality
import com.talbetix.smdd.b_client.ui.video_manage.definitionLabel
import com.talbetix.smdd.b_client.ui.video_manage.pager
import com.talbetix.smdd.b_client.ui.video_manage.row
import com.talbetix.smdd.b_client.ui.video_manage.settle
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.ui.video_manage.videoView
import com.talbetix.smdd.player_lib.cover.ErrorCover
import com.talbetix.smdd.player_lib.cover.WaterMarkingCover
import com.talbetix.smdd.player_lib.play.ReceiverGroupManager
import com.talbetix.smdd.player_lib.ui.ijk.IjkVideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A published video of the demo account and a section of the subject that plays it (in a catalog when given). */
internal fun addSection(subjectTitle: String, name: String, chapterTitle: String? = null): String = onServer {
    // single fails unless exactly one subject has this title.
    val s = subjects.values.single { it.title == subjectTitle }
    val v = Video(newId("v"), s.owner, name, 2048, System.currentTimeMillis()).apply { status = "success" }
    videos[v.id] = v
    // An existing chapter with this title is reused, found across all subjects; otherwise a new
    // one is made for this subject. A null chapterTitle leaves the section outside any catalog.
    val chapter = chapterTitle?.let { t -> chapters.values.find { it.title == t } ?: Chapter(newId("c"), s.id, t, 1).also { chapters[it.id] = it } }
    // The last argument is one more than the number of sections stored across all subjects, for
    // example 6 when five exist.
    val x = Section(newId("x"), s.id, chapter?.id, name, "", v.id, sections.size + 1)
    sections[x.id] = x
    // Returns the video id, which the play test uses to build the expected media URLs.
    v.id
}

/**
 * Waits until a fragment of type F exists with a view, then returns it. single throws if two
 * fragments of that type are attached. reified lets the is check and filterIsInstance use F at
 * runtime.
 */
internal inline fun <reified F : Fragment> FragmentActivity.tab(): F {
    settleUntil { supportFragmentManager.allFragments().any { it is F && it.view != null } }
    return supportFragmentManager.allFragments().filterIsInstance<F>().single()
}

/**
 * setup() without get() returns the controller, so a test can later push configuration changes
 * through it.
 */
internal fun openSubject(title: String): ActivityController<SubjectInfoActivity> = Robolectric.buildActivity(
    SubjectInfoActivity::class.java, SubjectInfoActivity.intentFor(AppContext, listedSubject(1, title))).setup()

@RunWith(RobolectricTestRunner::class)
class SubjectInfoActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    // requireView throws if the fragment has no view.
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun opensFromTheShelfListOrByIdWithIntroductionAndCatalog() {
        val listed = openSubject("Kotlin 从入门到实战").get()
        assertEquals("课题详情", listed.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val intro = listed.tab<SubjectInfoFragment>()
        assertEquals(listOf("Kotlin 从入门到实战", "¥99", "用 Kotlin 写 Android 应用。", "李老师", "\t\t\t十年 Android 开发经验。"),
            listOf(R.id.subject_title, R.id.subject_price, R.id.subject_introduction, R.id.courseclass_tv_teachername,
                R.id.courseclass_tv_teacherresume).map { intro.text(it) })

        // the passed-audit list opens a subject by its id: a free one, its sections in catalogs
        addSection("手机摄影 30 讲", "构图", "第一章 基础")
        // A null subject plus an id makes the screen fetch the subject by that id.
        val byId = Robolectric.buildActivity(SubjectInfoActivity::class.java,
            SubjectInfoActivity.intentFor(AppContext, null, subjectNamed("手机摄影 30 讲").id)).setup().get()
        val free = byId.tab<SubjectInfoFragment>()
        assertEquals(listOf("手机摄影 30 讲", "¥免费"), listOf(free.text(R.id.subject_title), free.text(R.id.subject_price)))
        // Page 1 of the pager is the catalog tab.
        byId.pager().currentItem = 1
        val list = byId.tab<CatalogFragment>().requireView().findViewById<RecyclerView>(R.id.play_list)
        // There is one catalog row, for the chapter that addSection created.
        settleUntil { list.adapter?.itemCount == 1 }
        val catalog = list.row(0)
        assertEquals("第一章 基础", catalog.findViewById<TextView>(R.id.catalog_list_title).text.toString())
        val sections = catalog.findViewById<RecyclerView>(R.id.section_list_item)
        // Catalogs start collapsed. A tap on the header expands its section list.
        assertEquals(View.GONE, sections.visibility)
        catalog.findViewById<View>(R.id.catalog_list_layout).performClick()
        settle()
        assertEquals(View.VISIBLE, sections.visibility)
        assertEquals("构图", sections.row(0).findViewById<TextView>(R.id.video_list_item_title).text.toString())
    }

    @Test
    fun openedWithTheSubjectAndItsIdShowsItsTabsOnce() {
        val listed = listedSubject(1, "Kotlin 从入门到实战")
        val a = Robolectric.buildActivity(SubjectInfoActivity::class.java, SubjectInfoActivity.intentFor(AppContext, listed, listed.id)).setup().get()
        // Waits for the fetched state, then settles, so a second binding of the tabs would already
        // have happened.
        settleUntil { a.mViewModel.subjectInfoUiState.value != null }
        settle()
        // The catalog tab label appears once, so the tabs were not added twice when both the
        // subject and its id were passed.
        assertEquals(1, a.window.decorView.shownTexts().count { it == "目录" })
    }

    @Test
    fun anExpandedCatalogAloneStaysOpenAfterScrolling() {
        (1..12).forEach { addSection("手机摄影 30 讲", "第 $it 节", "第 $it 章") }
        // Twelve sections, each in its own chapter, give twelve catalog rows for the list to
        // scroll through.
        val a = Robolectric.buildActivity(SubjectInfoActivity::class.java,
            SubjectInfoActivity.intentFor(AppContext, null, subjectNamed("手机摄影 30 讲").id)).setup().get()
        settleUntil { a.findViewById<View>(R.id.view_pager) != null }   // the tabs come with the fetched subject
        a.pager().currentItem = 1
        val list = a.tab<CatalogFragment>().requireView().findViewById<RecyclerView>(R.id.play_list)
        settleUntil { list.adapter?.itemCount == 12 }
        list.row(0).findViewById<View>(R.id.catalog_list_layout).performClick()
        (0..11).forEach { list.row(it) }
        // Rows are read from the last to the first, and only row 0 may show its section list. A
        // reused view still expanded from row 0 would show true at another position.
        assertEquals((11 downTo 0).map { it == 0 }, (11 downTo 0).map { list.row(it).findViewById<View>(R.id.section_list_item).isShown })
    }

    @Test
    fun playsASectionChangesQualityReloadsRotatesAndBackLeavesFullScreenFirst() {
        // The ids of the two published videos name their media paths below.
        val first = addSection("Kotlin 从入门到实战", "第 1 节")
        val second = addSection("Kotlin 从入门到实战", "第 2 节")
        val controller = openSubject("Kotlin 从入门到实战")
        val a = controller.get()
        a.pager().currentItem = 1
        val list = a.tab<CatalogFragment>().requireView().findViewById<RecyclerView>(R.id.play_list)
        settleUntil { list.adapter?.itemCount == 2 }
        fun title(row: Int) = list.row(row).findViewById<TextView>(R.id.video_list_item_title)
        list.row(0).performClick()
        val player = a.tab<IjkVideoFragment>()
        // Media URLs take the form base/media/<video id>/<quality>.mp4. The first play uses
        // smooth.
        val url = "${StandIn.server.baseUrl}/media"
        settleUntil { player.videoView().dataSource?.data == "$url/$first/smooth.mp4" }
        // The playing row's title takes colorTheme, and the subject cover is hidden.
        assertEquals(AppContext.getColor(R.color.colorTheme), title(0).currentTextColor)
        assertEquals(View.GONE, a.findViewById<View>(R.id.subject_cover).visibility)

        // on mobile data (Robolectric's network) the error cover asks first; the user goes on
        val errorCover = player.videoView().receiverGroup.getReceiver("error_cover") as ErrorCover
        // On mobile data, the player waits paused until the error cover's retry is tapped.
        assertEquals(IPlayer.STATE_PAUSED, player.videoView().state)
        errorCover.view.findViewById<View>(com.talbetix.smdd.player_lib.R.id.error_cover_retry).performClick()
        assertEquals(IPlayer.STATE_STARTED, player.videoView().state)

        // Plays for three seconds, so the position check after the quality change shows playback
        // resumes where it was.
        settle(3000)
        // chooseQuality returns the three offered labels in order. Choosing the second switches
        // the source to standard.mp4.
        assertEquals(listOf("流畅", "标清", "高清"), player.chooseQuality("流畅", "标清"))
        settleUntil { player.videoView().dataSource?.data == "$url/$first/standard.mp4" }
        assertTrue(player.getVideoCurrentPosition() >= 3000)
        assertEquals("标清", player.definitionLabel().text.toString())

        // a player error: its retry loads the section again
        val before = player.videoView().dataSource
        // Sends an error event straight to the cover, with a null bundle, so that its retry button
        // acts.
        errorCover.onErrorEvent(-88011, null)
        errorCover.view.findViewById<View>(com.talbetix.smdd.player_lib.R.id.error_cover_retry).performClick()
        // !== compares the data source by identity, so a reload with the same URL still counts as
        // new.
        settleUntil { player.videoView().dataSource !== before && player.videoView().state == IPlayer.STATE_STARTED }
        assertEquals("$url/$first/standard.mp4", player.videoView().dataSource?.data)

        // another section starts at its beginning, in the chosen quality
        list.row(1).performClick()
        settleUntil { player.videoView().dataSource?.data == "$url/$second/standard.mp4" }
        // A new section keeps the chosen quality but starts from the beginning, hence a position
        // under 3000 ms.
        assertTrue(player.getVideoCurrentPosition() < 3000)
        // The highlight moves to the new row, and the old row goes back to colorTitleText.
        assertEquals(listOf(AppContext.getColor(R.color.colorTitleText), AppContext.getColor(R.color.colorTheme)),
            listOf(title(0).currentTextColor, title(1).currentTextColor))

        // Copies the current configuration with a new orientation and pushes it through the
        // controller, as a rotation would.
        fun rotate(orientation: Int) = controller.configurationChange(Configuration(a.resources.configuration).also { it.orientation = orientation })
        rotate(Configuration.ORIENTATION_LANDSCAPE)
        assertTrue(a.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(View.GONE, a.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, player.videoView().layoutParams.height)
        // Back in landscape asks for portrait instead of finishing.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        rotate(Configuration.ORIENTATION_PORTRAIT)
        // Rotating back to portrait clears the fullscreen flag and shows the toolbar. The second
        // back then finishes the screen.
        assertTrue(a.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.toolbar).visibility)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun theWatermarkIsPlacedEvenBeforeThePlayersLayoutIsMeasured() {
        // The receiver group kept for this activity holds the watermark cover.
        val group = ReceiverGroupManager.get().getReceiverGroup(openSubject("Kotlin 从入门到实战").get())
        val cover = group.getReceiver<WaterMarkingCover>("KEY_MARKING_COVER")
        settle(5500)
        // Nothing here measures or lays out the player, yet after 5.5 seconds the cover holds one
        // child, its mark.
        assertEquals(1, (cover.view as ViewGroup).childCount)
    }

    @Test
    fun sharesTheSubjectToWeChat() {
        val a = openSubject("Kotlin 从入门到实战").get()
        // The share button on the introduction tab opens a popup window.
        a.tab<SubjectInfoFragment>().requireView().findViewById<View>(R.id.subject_info_share).performClick()
        settle()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        // The window dims to half alpha while the popup shows, and returns to 1.0 after cancel.
        assertEquals(0.5f, a.window.attributes.alpha)
        popup.contentView.findViewById<View>(R.id.wechat_share_layout).performClick()
        settle()
        // Tapping the WeChat row reports success through a toast.
        assertEquals("微信分享成功", lastToast())
        popup.contentView.findViewById<View>(R.id.share_cancel).performClick()
        assertFalse(popup.isShowing)
        assertEquals(1.0f, a.window.attributes.alpha)
    }
}
