/*
 * Covers the subject form: creating a subject through its category and author pickers, editing an
 * on-shelf subject, resubmitting an off-shelf one, the order of the form's own checks, and server
 * refusals, a lost cover upload and an expired session. Each test starts from the reset StandIn
 * server with the demo account logged in. Outcomes are read two ways: from the server's state
 * through onServer and subjectNamed, and from the action strings the form returns to its caller,
 * which tell the manager which lists to refresh and which tab to open.
 */
package com.talbetix.smdd.b_client.ui.add_edit_subject

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import backend.Audit
import com.talbetix.smdd.b_client.type
import com.talbetix.smdd.b_client.text
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.http.clearCookie
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.ui.classify.SubjectClassifyActivity
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.select_author.SelectAuthorActivity
import com.talbetix.smdd.b_client.ui.subject_manage.SubjectManageActivity
import com.talbetix.smdd.b_client.ui.subject_manage.all
import com.talbetix.smdd.b_client.ui.subject_manage.auditPager
import com.talbetix.smdd.b_client.ui.subject_manage.listTab
import com.talbetix.smdd.b_client.ui.subject_manage.list
import com.talbetix.smdd.b_client.ui.subject_manage.listedSubject
import com.talbetix.smdd.b_client.ui.subject_manage.onServer
import com.talbetix.smdd.b_client.ui.subject_manage.pastClickGuard
import com.talbetix.smdd.b_client.ui.subject_manage.pickPicture
import com.talbetix.smdd.b_client.ui.subject_manage.picture
import com.talbetix.smdd.b_client.ui.subject_manage.returnTo
import com.talbetix.smdd.b_client.ui.subject_manage.row
import com.talbetix.smdd.b_client.ui.subject_manage.settle
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.ui.subject_manage.subjectNamed
import com.talbetix.smdd.b_client.ui.subject_manage.topPager
import com.talbetix.smdd.b_client.ui.subject_manage.ui.list.ManageAuditListAdapter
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

@RunWith(RobolectricTestRunner::class)
class AddEditSubjectActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    /**
     * Runs the form up to resumed so its fields, and in edit mode the values filled from the given
     * subject, are in place before the test acts.
     */
    private fun open(intent: Intent): AddEditSubjectActivity = Robolectric.buildActivity(AddEditSubjectActivity::class.java, intent).setup().get()

    /**
     * A click is used instead of setting isChecked so the radio goes through the same path as a
     * tap.
     */
    private fun Activity.check(id: Int) = findViewById<RadioButton>(id).performClick()
    private fun Activity.finishButton(): View = findViewById(R.id.toolbar_right_btn)
    /**
     * The form returns a String array under "action"; the !! fails the test when the form set
     * none.
     */
    private fun Activity.actions() = shadowOf(this).resultIntent.getStringArrayExtra("action")!!.toList()

    /** Asks the screen that a form field opens, and hands back what that screen would return. */
    private fun Activity.answer(fieldId: Int, vararg extras: Pair<String, String>) {
        findViewById<View>(fieldId).performClick()
        // Answers the request the click just started directly with RESULT_OK and the given string
        // extras, without building the picker screen.
        val started = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().apply { extras.forEach { putExtra(it.first, it.second) } })
    }

    @Test
    fun createsASubjectWithCoverCategoryAndAuthorThenTheManagerShowsItUnderAudit() {
        // The manager is opened first so the form is started for a result from it, and that result
        // can be delivered back to the manager at the end.
        val manage = Robolectric.buildActivity(SubjectManageActivity::class.java, SubjectManageActivity.intentFor(AppContext)).setup().get()
        manage.finishButton().performClick()
        val started = shadowOf(manage).nextStartedActivityForResult
        val form = open(started.intent)
        assertEquals("添加课程", form.text(R.id.toolbar_title))
        val cover = picture("cover", Color.RED)
        form.pickPicture(R.id.subject_cover_image_view, cover)
        form.type(R.id.subject_name_edit_text, "Jetpack Compose 入门")
        form.type(R.id.edit_text_view_introduction, "从零开始写界面。")

        // the category and the author from their own screens
        form.findViewById<View>(R.id.classification_text_view).performClick()
        // The category picker was started for a result; its intent is opened by hand, since
        // Robolectric starts nothing itself.
        val classifyAsked = shadowOf(form).nextStartedActivityForResult
        val classify = Robolectric.buildActivity(SubjectClassifyActivity::class.java, classifyAsked.intent).setup().get()
        val second = classify.findViewById<RecyclerView>(R.id.classify_second)
        // The test expects two second-level rows once the categories load; waiting on that count
        // keeps the click from landing on an empty list.
        settleUntil { second.adapter!!.itemCount == 2 }
        // Picks the first third-level item inside the first second-level row; the form then shows
        // that item's name.
        second.row(0).all(R.id.classify_third_item)[0].performClick()
        classify.returnTo(form, classifyAsked.intent)
        assertEquals("Android", form.text(R.id.classification_text_view))
        form.findViewById<View>(R.id.author_text_view).performClick()
        val authorAsked = shadowOf(form).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectAuthorActivity::class.java, authorAsked.intent).setup().get()
        val authorList = select.findViewById<RecyclerView>(R.id.author_list)
        // Waits for the first row's view to be bound, not only for the data, because the click
        // needs that view.
        settleUntil { authorList.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.author_layout) != null }
        authorList.row(0).findViewById<View>(R.id.author_layout).performClick()
        select.returnTo(form, authorAsked.intent)
        assertEquals("李老师", form.text(R.id.author_text_view))

        // The fee radio must be checked before a price is typed; the no-catalog radio follows.
        form.check(R.id.price_fee_radio_button)
        form.type(R.id.edit_text_view_price, "88")
        form.check(R.id.no_catalog_radio_button)
        form.finishButton().performClick()
        settleUntil { form.isFinishing }
        // A new subject asks the caller to refresh the in-audit list and then jump to it, in that
        // order.
        assertEquals(listOf("refresh_in_audit", "jump_in_audit"), form.actions())
        val saved = subjectNamed("Jetpack Compose 入门")
        // The category is saved as its id path 1/11/111, the fee radio gives purchaseWay 0 with
        // price 88, and the no-catalog radio gives catalogType 1.
        assertEquals(listOf("1/11/111", "从零开始写界面。", 0, 88, 1), listOf(saved.category, saved.introduction, saved.purchaseWay, saved.price, saved.catalogType))
        // The teachers list must equal every author id on the server, so the one picked author is
        // the only one there.
        assertEquals(onServer { authors.keys.toList() }, saved.teachers)
        assertArrayEquals(cover.readBytes(), onServer { files[saved.coverId] })

        // back in the manager: the audit tab, in-audit list; the stand-in's audit passes after its step
        Thread.sleep(310)
        // The 310 ms sleep above outlasts the server's 300 ms step, so the audit has passed before
        // the manager gets the form's result and reloads.
        form.returnTo(manage, started.intent)
        // The form's result moves both pagers to their second page; the test then turns the audit
        // pager to its first page, where the passed subject must be listed.
        settleUntil { manage.topPager().currentItem == 1 && manage.auditPager().currentItem == 1 }
        manage.auditPager().currentItem = 0
        settleUntil { (manage.listTab(2).list().adapter as ManageAuditListAdapter).data.map { it.title } == listOf("Jetpack Compose 入门") }
    }

    @Test
    fun editsAnOnShelfSubjectWithANewCoverAndResubmitsAnOffShelfOneWithoutOne() {
        // The third argument 1 opens an on-shelf subject for editing; the second part of the test
        // uses 2 for the off-shelf one.
        val form = open(AddEditSubjectActivity.intentFor(AppContext, listedSubject(1, "Kotlin 从入门到实战"), 1))
        settle()
        assertEquals(listOf("编辑课程", "Kotlin 从入门到实战", "用 Kotlin 写 Android 应用。", "Kotlin", "李老师", "99"),
            listOf(R.id.toolbar_title, R.id.subject_name_edit_text, R.id.edit_text_view_introduction, R.id.classification_text_view,
                R.id.author_text_view, R.id.edit_text_view_price).map { form.text(it) })
        assertTrue(form.findViewById<RadioButton>(R.id.price_fee_radio_button).isChecked)
        assertTrue(form.findViewById<RadioButton>(R.id.no_catalog_radio_button).isChecked)
        // In edit mode the catalog choice is locked: the need-catalog radio is disabled and
        // no-catalog stays checked.
        assertFalse(form.findViewById<RadioButton>(R.id.need_catalog_radio_button).isEnabled)
        val cover = picture("second-edition", Color.BLUE)
        form.pickPicture(R.id.subject_cover_image_view, cover)
        form.type(R.id.subject_name_edit_text, "Kotlin 从入门到实战（第二版）")
        form.finishButton().performClick()
        settleUntil { form.isFinishing }
        // Editing an on-shelf subject adds refresh_shelves ahead of the in-audit refresh and jump.
        assertEquals(listOf("refresh_shelves", "refresh_in_audit", "jump_in_audit"), form.actions())
        val edited = subjectNamed("Kotlin 从入门到实战（第二版）")
        // Price 99, purchaseWay 0 and shelf 1 are kept; only the name and the cover changed.
        assertEquals(listOf(99, 0, 1), listOf(edited.price, edited.purchaseWay, edited.shelf))
        assertArrayEquals(cover.readBytes(), onServer { files[edited.coverId] })

        // off the shelf: resubmitted for audit as it was, with a new introduction and no new cover
        onServer { subjectNamed("手机摄影 30 讲").shelf = 2 }
        // The server's copy is set to shelf 2 first, and the form opened with 2 titles itself as
        // an add form, not an edit form.
        val again = open(AddEditSubjectActivity.intentFor(AppContext, listedSubject(2, "手机摄影 30 讲"), 2))
        assertEquals("添加课程", again.text(R.id.toolbar_title))
        assertTrue(again.findViewById<RadioButton>(R.id.price_free_radio_button).isChecked)
        again.type(R.id.edit_text_view_introduction, "随手拍出好照片，附作业点评。")
        again.finishButton().performClick()
        settleUntil { again.isFinishing }
        // The off-shelf path returns four actions, starting with refresh_off_shelves and ending
        // with refresh_un_audit.
        assertEquals(listOf("refresh_off_shelves", "refresh_in_audit", "jump_in_audit", "refresh_un_audit"), again.actions())
        val photo = subjectNamed("手机摄影 30 讲")
        // With no new picture the cover id stays empty, and the free radio's purchaseWay 2 is
        // kept.
        assertEquals(listOf("随手拍出好照片，附作业点评。", "", 2), listOf(photo.introduction, photo.coverId, photo.purchaseWay))
        // An audit record for the subject's id shows the resubmission reached the server.
        assertTrue(onServer { audits.values.any { it.subjectId == photo.id } })
    }

    @Test
    fun theFormsChecksRunInOrderAndEachFailureLetsTheUserFinishAgain() {
        // A blank add form: no subject and 0 as the intent's last argument.
        val form = open(AddEditSubjectActivity.intentFor(AppContext, null, 0))
        // Each refusal must show the expected toast and leave the finish button enabled;
        // pastClickGuard then runs before the next click.
        fun refused(message: Int) {
            form.finishButton().performClick()
            settle()
            assertEquals(form.getString(message), lastToast())
            assertTrue(form.finishButton().isEnabled)
            pastClickGuard()
        }
        // The checks run cover, title, introduction, category, author, price; each step fills only
        // the field the last refusal named, so a change in order fails the next assertion.
        refused(R.string.subject_cover_error)
        form.pickPicture(R.id.subject_cover_image_view, picture("checks", Color.GREEN))
        refused(R.string.subject_title_error)
        form.type(R.id.subject_name_edit_text, "检查用课程")
        refused(R.string.subject_introduce_error)
        form.type(R.id.edit_text_view_introduction, "简介")
        refused(R.string.subject_classify_error)
        form.answer(R.id.classification_text_view, "CatalogId" to "2/21/211", "CatalogName" to "口语")
        refused(R.string.subject_author_error)
        form.answer(R.id.author_text_view, "AuthorId" to onServer { authors.keys.first() }, "AuthorName" to "李老师")
        // With the fee radio checked and no price typed, the price check gives the last refusal.
        form.check(R.id.price_fee_radio_button)
        refused(R.string.subject_price_error)
        assertFalse(form.isFinishing)
        // The server still holds its two subjects, so none of the refused sends reached it.
        assertEquals(2, onServer { subjects.size })
    }

    @Test
    fun serverRefusalsAndAFailedCoverUploadAreShownAndTheFormCanBeSentAgain() {
        // in audit, then gone: the server's message, the form stays
        val kotlin = listedSubject(1, "Kotlin 从入门到实战")
        // An audit record is added for the subject before the form opens, so the first send meets
        // the in-audit refusal.
        onServer { Audit(newId("a"), kotlin.id, 0, Long.MAX_VALUE).also { audits[it.id] = it } }
        val form = open(AddEditSubjectActivity.intentFor(AppContext, kotlin, 1))
        // The first pass expects the in-audit message; the subject is then removed on the server,
        // so the second pass expects the not-found message, and the form stays open both times.
        for (message in listOf("课程正在审核中", "课程不存在")) {
            form.finishButton().performClick()
            // The button becoming enabled again marks the request's end, so the toast is read only
            // after it.
            settleUntil { form.finishButton().isEnabled }
            assertEquals(message, lastToast())
            assertFalse(form.isFinishing)
            onServer { subjects.remove(kotlin.id) }
            pastClickGuard()
        }

        // the cover's upload place is gone before the picture goes up
        val add = open(AddEditSubjectActivity.intentFor(AppContext, null, 0))
        add.pickPicture(R.id.subject_cover_image_view, picture("lost", Color.YELLOW))
        add.type(R.id.subject_name_edit_text, "上传失败的课")
        add.type(R.id.edit_text_view_introduction, "简介")
        add.answer(R.id.classification_text_view, "CatalogId" to "2/21/211", "CatalogName" to "口语")
        add.answer(R.id.author_text_view, "AuthorId" to onServer { authors.keys.first() }, "AuthorName" to "李老师")
        add.finishButton().performClick()
        val end = System.currentTimeMillis() + 10000
        // Polls the server until an upload slot exists, failing after 10 s; clearing the slots
        // then leaves the cover's parts with nowhere to go.
        while (onServer { slots.isEmpty() }) { check(System.currentTimeMillis() < end); Thread.sleep(10) }
        onServer { slots.clear() }
        settleUntil { add.finishButton().isEnabled }
        // The failed upload shows the general service error and the form stays open to be sent
        // again.
        assertEquals(add.getString(R.string.service_error), lastToast())
        assertFalse(add.isFinishing)

        // signed out elsewhere: back to the login
        clearCookie()
        // The cookie is cleared, so the next send meets an expired session: the form toasts
        // go_login, finishes, and starts LoginActivity.
        pastClickGuard()
        add.finishButton().performClick()
        settleUntil { add.isFinishing }
        assertEquals(add.getString(R.string.go_login), lastToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(add).nextStartedActivity.component?.className)
    }
}
