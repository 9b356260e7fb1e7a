/*
 * Drives SubjectManageActivity under Robolectric against the StandIn server's store: each test
 * seeds subjects and audits through onServer, opens the screen, waits with settle or settleUntil
 * for the lists to load, then taps rows, pulls or switches pages and checks both the titles the
 * adapters hold and the server's records. listTab picks the list of a type (0 on the shelf, 1 off,
 * 2 passed, 3 in audit, 4 failed), while topPager, publishPager and auditPager pick which of them
 * is shown. Taps and pulls are spaced with pastClickGuard because the lists share a one-second
 * double-tap guard. confirm only works after a tap that opened a dialog.
 */
package com.talbetix.smdd.b_client.ui.subject_manage

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Audit
import backend.Subject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.add_edit_subject.AddEditSubjectActivity
import com.talbetix.smdd.b_client.ui.catalog_list.CatalogListActivity
import com.talbetix.smdd.b_client.ui.subject_info.SubjectInfoActivity
import com.talbetix.smdd.b_client.ui.subject_manage.ui.list.ManageAuditListAdapter
import com.talbetix.smdd.b_client.ui.subject_manage.ui.list.ManageSubjectListAdapter
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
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
class SubjectManageActivityTest {

    /**
     * Runs before each test, so each one starts from StandIn with the demo account logged in; the
     * two subjects the tests expect without adding them come from that account's data.
     */
    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    /**
     * Read once per test, so creation times are offsets from one instant: "新课 1" at now - 1000 is
     * newer than "新课 11" at now - 11000, which fixes the newest-first order.
     */
    private val now = System.currentTimeMillis()

    /**
     * Writes the subject straight into the store under its lock: shelf 1 is on the shelf and 2
     * off; withAuthor false leaves teachers unset, so the row shows no author; a non-null audit
     * also stores an Audit with that status and message, linked by the subject's id.
     */
    private fun addSubject(title: String, shelf: Int, auditStatus: Int = 0, created: Long = now, withAuthor: Boolean = true,
                           audit: Int? = null, message: String = ""): Subject = onServer {
        val s = Subject(newId("s"), demoId(), created)
        s.title = title; s.category = "1/11/111"; s.introduction = "十分钟讲清一个知识点。"; s.shelf = shelf; s.auditStatus = auditStatus
        if (withAuthor) s.teachers = authors.keys.toList()
        subjects[s.id] = s
        if (audit != null) Audit(newId("a"), s.id, created, Long.MAX_VALUE).also { it.status = audit; it.message = message; audits[it.id] = it }
        s
    }

    /**
     * The "action" extra is added only when actions are given, as a String array; the settle after
     * setup lets the first loads and the pagers' delayed page switch run.
     */
    private fun open(vararg action: String): SubjectManageActivity = Robolectric.buildActivity(SubjectManageActivity::class.java,
        SubjectManageActivity.intentFor(AppContext).apply { if (action.isNotEmpty()) putExtra("action", arrayOf(*action)) })
        .setup().get().also { settle() }

    /**
     * Reads the adapter's data, not its views, so rows that are not laid out still count; the cast
     * fails for any adapter other than the two list kinds.
     */
    private fun titles(activity: SubjectManageActivity, type: Int): List<String?> = activity.listTab(type).list().adapter.let {
        if (it is ManageSubjectListAdapter) it.data.map { s -> s.title } else (it as ManageAuditListAdapter).data.map { a -> a.title }
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Presses the positive button of the latest dialog, so it must follow the tap that opened that
     * dialog.
     */
    private fun confirm() = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun browsesPublishedAndAuditListsPagedRefreshedByPullingAndTheCallersActionPicksTheTab() {
        (1..11).forEach { addSubject("新课 $it", 1, created = now - it * 1000L, withAuthor = it % 2 == 0) }
        addSubject("下架的课", 2)
        addSubject("审核中的课", 2, 1, audit = 0)
        addSubject("没通过的课", 2, 2, audit = 2, message = "课程简介为空")
        val manage = open()

        // on the shelf: ten a page, newest first; the last row asks for the next page
        val shelves = manage.listTab(0)
        // The first page holds ten, "新课 1" to "新课 10", newest first.
        settleUntil { titles(manage, 0).size == 10 }
        assertEquals((1..10).map { "新课 $it" }, titles(manage, 0))
        // Laying out row 10, the eleventh, is what asks for page 2, so the adapter grows from 10
        // to 13.
        shelves.list().row(10)
        settleUntil { titles(manage, 0).size == 13 }
        assertEquals(listOf("新课 11", "Kotlin 从入门到实战", "手机摄影 30 讲"), titles(manage, 0).drop(10))
        // each row shows its own author, one without an author none, also in rows scrolled back into view
        for (i in (0..12).reversed()) {
            val author = shelves.list().row(i).findViewById<TextView>(R.id.subject_list_item_subject_author).text.toString()
            assertEquals("row $i", if (i < 11 && i % 2 == 0) "" else "李老师", author)
        }

        // pulling reloads from page 1
        onServer { subjectNamed("新课 1").title = "新课 1（修订）" }
        // The pull shares the tap guard with the row taps above, so it waits the guard out first.
        pastClickGuard()
        shelves.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        // The new first title shows a reload happened, and ten rows show that it started again
        // from page 1.
        settleUntil { titles(manage, 0).firstOrNull() == "新课 1（修订）" }
        assertEquals(10, titles(manage, 0).size)

        // off the shelf: the subjects there, each with its re-publish button
        manage.publishPager().currentItem = 1
        // All three shelf-2 subjects are listed, whatever their audit state.
        settleUntil { titles(manage, 1).size == 3 }
        assertTrue(titles(manage, 1).contains("下架的课"))
        assertEquals(View.VISIBLE, manage.listTab(1).list().row(0).findViewById<View>(R.id.re_publish_btn).visibility)

        // opened with an action: the audit tab, in-audit list
        val audits = open("refresh_in_audit", "jump_in_audit")
        settleUntil { audits.topPager().currentItem == 1 }
        // No subject has a passed audit, so the type 2 list stays empty and shows the empty-list
        // text.
        settleUntil { titles(audits, 2).isEmpty() && audits.listTab(2).requireView().shownTexts().contains("暂无数据") }
        // the editor's answer selects and reloads the list it names
        audits.findViewById<View>(R.id.toolbar_right_btn).performClick()
        val editor = shadowOf(audits).nextStartedActivityForResult
        assertEquals(AddEditSubjectActivity::class.java.name, editor.intent.component?.className)
        // The result's actions, not the request, choose the page: "jump_un_audit" moves the audit
        // pager to page 2, where the failed list holds the one failed subject with its message.
        shadowOf(audits).receiveResult(editor.intent, Activity.RESULT_OK, Intent().putExtra("action", arrayOf("refresh_un_audit", "jump_un_audit")))
        settleUntil { audits.auditPager().currentItem == 2 && titles(audits, 4).size == 1 }
        assertTrue(audits.listTab(4).list().row(0).shownTexts().containsAll(listOf("没通过的课", "课程简介为空", "重新提交审核")))
        audits.auditPager().currentItem = 1
        settleUntil { titles(audits, 3) == listOf("审核中的课") }
        // Created after "审核中的课", so it must come first once the in-audit list reloads.
        addSubject("又一门审核中的课", 2, 1, created = now + 1000, audit = 0)
        pastClickGuard()
        shadowOf(audits).receiveResult(editor.intent, Activity.RESULT_OK, Intent().putExtra("action", arrayOf("refresh_in_audit", "jump_in_audit")))
        settleUntil { titles(audits, 3) == listOf("又一门审核中的课", "审核中的课") }
    }

    @Test
    fun rowButtonsOpenEditTakeOffShelfRepublishCancelAuditPublishAndAddVideosWithTheListsRefreshed() {
        // Audit status 2 makes this subject's edit button show a toast instead of opening the
        // editor.
        onServer { subjectNamed("手机摄影 30 讲").auditStatus = 2 }
        // Off the shelf with an audit of status 1, so it shows in the passed list.
        val passed = addSubject("待上架的课", 2, audit = 1)
        addSubject("审核中的课", 2, 1, audit = 0)
        val manage = open()
        val shelves = manage.listTab(0)
        settleUntil { titles(manage, 0).size == 2 }

        pastClickGuard()
        shelves.list().row(0).click(R.id.subject_item_layout)
        assertEquals(SubjectInfoActivity::class.java.name, shadowOf(manage).nextStartedActivity.component?.className)
        pastClickGuard()
        shelves.list().row(0).click(R.id.subject_list_swipe_menu_edit_btn)
        val edit = shadowOf(manage).nextStartedActivityForResult
        // Editing an on-shelf subject uses request code 100 and edit type 1; the re-publish below
        // uses type 2, and both pass the listed subject as a SubjectInfoModel.
        assertEquals(100, edit.requestCode)
        assertEquals(1, edit.intent.getIntExtra("editSubjectType", -1))
        assertEquals("Kotlin 从入门到实战", (edit.intent.getSerializableExtra("subject_data") as SubjectInfoModel).title)
        shelves.list().row(1).click(R.id.subject_list_swipe_menu_edit_btn)
        assertEquals(manage.getString(R.string.edit_subject_failed_audit_failed), lastToast())

        // take off the shelf: asked first, then gone from this list and shown off the shelf
        pastClickGuard()
        shelves.list().row(0).click(R.id.subject_list_swipe_menu_delete_btn)
        confirm()
        // Confirming the take-off removes the row, sets shelf 2 on the server and switches the
        // publish pager to the off list.
        settleUntil { titles(manage, 0) == listOf("手机摄影 30 讲") }
        assertEquals(2, subjectNamed("Kotlin 从入门到实战").shelf)
        settleUntil { manage.publishPager().currentItem == 1 && titles(manage, 1).contains("Kotlin 从入门到实战") }
        pastClickGuard()
        val off = manage.listTab(1)
        // Found by title, because the test does not fix the order of the off-shelf list.
        off.list().row(titles(manage, 1).indexOf("Kotlin 从入门到实战")).click(R.id.re_publish_btn)
        val republish = shadowOf(manage).nextStartedActivityForResult
        assertEquals(2, republish.intent.getIntExtra("editSubjectType", -1))

        // in audit: cancel, asked first
        manage.topPager().currentItem = 1
        // Settling after the top page change lets the audit pager be found before it is used.
        settle()
        manage.auditPager().currentItem = 1
        settleUntil { titles(manage, 3) == listOf("审核中的课") }
        pastClickGuard()
        manage.listTab(3).list().row(0).click(R.id.subject_list_item_btn_1)
        confirm()
        settleUntil { titles(manage, 3).isEmpty() }
        // Cancelling sets the subject's audit record to status 2 on the server.
        assertEquals(2, onServer { audits.values.single { it.subjectId == subjectNamed("审核中的课").id }.status })

        // passed: open, add videos (chapters first for this one), publish
        manage.auditPager().currentItem = 0
        settleUntil { titles(manage, 2) == listOf("待上架的课") }
        val passedList = manage.listTab(2).list()
        pastClickGuard()
        passedList.row(0).click(R.id.subject_item_layout)
        assertEquals(passed.id, shadowOf(manage).nextStartedActivity.getStringExtra("subjectId"))
        pastClickGuard()
        passedList.row(0).click(R.id.subject_list_item_btn_2)
        val videos = shadowOf(manage).nextStartedActivity
        assertEquals(CatalogListActivity::class.java.name, videos.component?.className)
        assertEquals(passed.id, videos.getStringExtra("subject_id"))
        pastClickGuard()
        // Publishing puts the passed subject on the shelf, empties the passed list and turns both
        // pagers back to page 0, where it lists first, ahead of the photo subject.
        passedList.row(0).click(R.id.subject_list_item_btn_1)
        settleUntil { onServer { passed.shelf } == 1 }
        settleUntil { titles(manage, 2).isEmpty() }
        settleUntil { manage.topPager().currentItem == 0 && manage.publishPager().currentItem == 0 }
        settleUntil { titles(manage, 0) == listOf("待上架的课", "手机摄影 30 讲") }
    }

    @Test
    fun aPullRightAfterATapStillReloads() {
        val manage = open()
        val shelves = manage.listTab(0)
        settleUntil { titles(manage, 0).size == 2 }
        val pull = shelves.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        onServer { subjectNamed("Kotlin 从入门到实战").title = "Kotlin 实战" }
        // a tap opens the subject; the pull right after it still reloads and ends
        pastClickGuard()
        shelves.list().row(0).click(R.id.subject_item_layout)
        pull.autoRefresh()
        settleUntil { pull.state == RefreshState.None && titles(manage, 0).contains("Kotlin 实战") }
    }

    @Test
    fun aTakeOffAnsweredAfterAPullLeavesTheListWhole() {
        val manage = open()
        val shelves = manage.listTab(0)
        settleUntil { titles(manage, 0).size == 2 }
        pastClickGuard()
        shelves.list().row(0).click(R.id.subject_list_swipe_menu_delete_btn)
        pastClickGuard()
        confirm()
        // pulled before the answer: the reloaded list holds the subject as the server now has it
        onServer { subjectNamed("Kotlin 从入门到实战").title = "Kotlin 实战" }
        val pull = shelves.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        pull.autoRefresh()
        // Looked up by the new title: the take-off has set shelf 2, and the pull has ended.
        settleUntil { onServer { subjectNamed("Kotlin 实战").shelf } == 2 && pull.state == RefreshState.None }
        pastClickGuard()
        // A second pull, past the guard, shows the list without the removed subject.
        pull.autoRefresh()
        settleUntil { titles(manage, 0) == listOf("手机摄影 30 讲") }
    }

    @Test
    fun turningTheScreenAfterACancelledAuditKeepsItsTabsAndLists() {
        addSubject("审核中的课", 2, 1, audit = 0)
        // Built without open so that the controller is kept for the recreate below.
        val screen = Robolectric.buildActivity(SubjectManageActivity::class.java, SubjectManageActivity.intentFor(AppContext)).setup()
        screen.get().topPager().currentItem = 1
        settle()
        screen.get().auditPager().currentItem = 1
        settleUntil { titles(screen.get(), 3) == listOf("审核中的课") }
        pastClickGuard()
        screen.get().listTab(3).list().row(0).click(R.id.subject_list_item_btn_1)
        confirm()
        settleUntil { titles(screen.get(), 3).isEmpty() }

        // After recreation the activity must restore both pager pages, 1 and 1, and the in-audit
        // list's empty text. It must also show exactly one pager at each level, which the full
        // list of texts on the screen checks.
        screen.recreate()
        val turned = screen.get()
        settleUntil { turned.listTab(3).requireView().shownTexts() == listOf("暂无数据") }
        assertEquals(listOf(1, 1), listOf(turned.topPager().currentItem, turned.auditPager().currentItem))
        // one pager at each level, as before the turn
        assertEquals(listOf("专辑管理", "新建专辑", "发布", "审核", "审核通过", "审核中", "审核失败", "暂无数据"), turned.window.decorView.shownTexts())
    }
}
