/*
 * Robolectric tests of binding a subject's videos as sections. They cover the video picker as
 * opened from the section list, the numbering of checks, what a pull to refresh does to checks,
 * and renaming and deleting the created sections. setUp keeps the id of the demo account's first
 * subject with catalogType 0, and every test passes that id into the picker and section-list
 * intents. Server state is read back through the repositories, run blocking on Dispatchers.IO.
 * RecyclerViews are measured and laid out by hand with layOut before any row is tapped.
 */
package com.talbetix.smdd.b_client.ui.select_video

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.talbetix.smdd.b_client.data.repository.SectionRepository
import com.talbetix.smdd.b_client.data.repository.UserSubjectDataRepository
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.section_list.SectionListActivity
import com.talbetix.smdd.b_client.ui.section_list.SectionListAdapter
import com.talbetix.smdd.b_client.waitFor
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog

/** Binding videos to a subject and its sections (issue 10, jobs 2 and 3). */
@RunWith(RobolectricTestRunner::class)
class SelectVideoActivityTest {

    /**
     * Set in setUp. Reading it before then throws, because it is lateinit.
     */
    private lateinit var subjectId: String

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
        // the demo account's subject laid out as plain sections
        subjectId = runBlocking(Dispatchers.IO) { UserSubjectDataRepository().subjectSalesList(1) }
            .let { (it as Result.Success).data.subjectList.first { s -> s.catalogType == 0 }.id }
    }

    @Test
    fun pickedVideosStandAsSectionsInThePickedOrder() {
        val sections = Robolectric.buildActivity(SectionListActivity::class.java, SectionListActivity.intentFor(app(), subjectId)).setup().get()
        // The toolbar's right button starts the picker. The picker is built from that started
        // intent, so the launch itself is checked too.
        sections.findViewById<View>(R.id.toolbar_right_btn).performClick()
        val select = Robolectric.buildActivity(SelectVideoActivity::class.java, sections.startedIntent()).setup().get()
        val rows = select.findViewById<RecyclerView>(R.id.select_video_recycler_view)
        // This subject is expected to offer three unbound videos.
        waitFor { (rows.adapter as SelectVideoListAdapter).data.size == 3 }

        // Submitting with nothing checked shows select_video_error, and the picker stays open.
        select.findViewById<View>(R.id.select_video_submit).performClick()
        assertEquals(select.getString(R.string.select_video_error), lastToast())

        // Rows exist as children only after measure and layout. Without this step, getChildAt
        // finds nothing.
        rows.layOut()
        // newest first on screen: pick the oldest, then the newest
        rows.getChildAt(2).findViewById<View>(R.id.bind_video_layout).performClick()
        rows.getChildAt(0).findViewById<View>(R.id.bind_video_layout).performClick()
        rows.layOut()
        // Each checked row shows its pick number, whatever its place on screen. The oldest video,
        // picked first, reads 1, and the newest reads 2.
        assertEquals("1", rows.getChildAt(2).findViewById<TextView>(R.id.bind_video_index_check_box).text.toString())
        assertEquals("2", rows.getChildAt(0).findViewById<TextView>(R.id.bind_video_index_check_box).text.toString())
        // Captured before submitting, to show that submitting does not reorder the adapter's data.
        val shown = (rows.adapter as SelectVideoListAdapter).data.map { it.name }
        select.findViewById<View>(R.id.select_video_submit).performClick()
        waitFor { select.isFinishing }
        // the list on screen kept its order
        assertEquals(shown, (rows.adapter as SelectVideoListAdapter).data.map { it.name })
        // Sections are created in pick order, so the oldest video's name comes first.
        assertEquals(listOf("变量与类型", "协程入门"), sectionsOnServer().map { it.name })

        // bound videos are no longer offered
        val again = Robolectric.buildActivity(SelectVideoActivity::class.java, SelectVideoActivity.intentFor(app(), subjectId)).setup().get()
        // Two of the three videos are now bound, so only one is offered.
        waitFor { (again.findViewById<RecyclerView>(R.id.select_video_recycler_view).adapter as SelectVideoListAdapter).data.size == 1 }
    }

    /** Opens the picker on the subject and waits for its three videos, laid out. */
    private fun openPicker(): Pair<SelectVideoActivity, RecyclerView> {
        val select = Robolectric.buildActivity(SelectVideoActivity::class.java, SelectVideoActivity.intentFor(app(), subjectId)).setup().get()
        val pick = select.findViewById<RecyclerView>(R.id.select_video_recycler_view)
        waitFor { (pick.adapter as SelectVideoListAdapter).data.size == 3 }
        pick.layOut()
        return select to pick
    }

    @Test
    fun aPullDropsTheChecksAndATapBeforeItsAnswerDoesNothing() {
        // Row 0 is checked, then a refresh starts. The tap on row 1 comes while the refresh is
        // pending and must not count. The refresh also drops row 0's check, so the submit below
        // finds nothing picked.
        val (select, pick) = openPicker()
        pick.getChildAt(0).findViewById<View>(R.id.bind_video_layout).performClick()
        select.findViewById<SmartRefreshLayout>(R.id.select_video_refresh_layout).autoRefresh()
        pick.getChildAt(1).findViewById<View>(R.id.bind_video_layout).performClick()
        // Waits for the reloaded data before submitting.
        waitFor { (pick.adapter as SelectVideoListAdapter).data.size == 3 }
        select.findViewById<View>(R.id.select_video_submit).performClick()
        assertEquals(select.getString(R.string.select_video_error), lastToast())
    }

    @Test
    fun renameAndDeleteASection() {
        val (select, pick) = openPicker()
        // Binding two videos gives the section list two rows, one to rename and one to delete.
        pick.getChildAt(0).findViewById<View>(R.id.bind_video_layout).performClick()
        pick.getChildAt(1).findViewById<View>(R.id.bind_video_layout).performClick()
        select.findViewById<View>(R.id.select_video_submit).performClick()
        waitFor { select.isFinishing }

        val screen = Robolectric.buildActivity(SectionListActivity::class.java, SectionListActivity.intentFor(app(), subjectId)).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.section_list_recycler_view)
        waitFor { (rows.adapter as SectionListAdapter).data.size == 2 }
        rows.layOut()
        val first = rows.getChildAt(0)
        // The edit button makes the name editable. The typed name has a space at each end, which
        // the saved name lacks, so the name is trimmed before saving.
        first.findViewById<View>(R.id.section_list_item_edit).performClick()
        first.findViewById<EditText>(R.id.section_list_item_name).setText(" 第一节：协程 ")
        first.findViewById<View>(R.id.submit_name_btn).performClick()
        waitFor { lastToast() == screen.getString(R.string.edit_success) }
        assertEquals("第一节：协程", sectionsOnServer().first().name)

        // Deleting the second row asks for confirmation first. Only the positive button removes
        // the section on the server.
        rows.getChildAt(1).findViewById<View>(R.id.bind_section_list_item_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { (rows.adapter as SectionListAdapter).data.size == 1 }
        assertEquals(listOf("第一节：协程"), sectionsOnServer().map { it.name })
        // Deleting a section leaves the section list open.
        assertTrue(!screen.isFinishing)
    }

    private fun RecyclerView.layOut() {
        // EXACTLY specs give a fixed 480 by 1600 box, so row layout does not depend on
        // Robolectric's screen size.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1600)
    }

    private fun app() = org.robolectric.RuntimeEnvironment.getApplication()

    /**
     * Reads the sections straight from the repository rather than from any screen. A result other
     * than Success fails the cast.
     */
    private fun sectionsOnServer(): List<SectionInfoModel> =
        runBlocking(Dispatchers.IO) { SectionRepository().sectionList(subjectId, null) }.let { (it as Result.Success).data }
}
