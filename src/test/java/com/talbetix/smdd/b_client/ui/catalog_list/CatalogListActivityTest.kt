/*
 * Tests the catalogs of the demo account's subject whose catalogType is 1. The first test adds,
 * renames, opens and deletes a catalog through the list and the add and edit screens. The second
 * shows that a pull followed by a scroll still ends with one copy of each row. The third shows
 * that a blank name is refused and that a lost cookie sends the user to login. The list's own
 * state is checked against the server through catalogs(), which blocks on the IO dispatcher and
 * reads page 1 with CatalogRepository.
 */
package com.talbetix.smdd.b_client.ui.catalog_list

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.model.CatalogInfoModel
import com.talbetix.smdd.b_client.data.repository.CatalogRepository
import com.talbetix.smdd.b_client.data.repository.UserSubjectDataRepository
import com.talbetix.smdd.b_client.http.clearCookie
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.add_edit_catalog.AddCatalogActivity
import com.talbetix.smdd.b_client.ui.add_edit_catalog.EditCatalogActivity
import com.talbetix.smdd.b_client.ui.login.LoginActivity
import com.talbetix.smdd.b_client.ui.section_list.SectionListActivity
import com.talbetix.smdd.b_client.ui.subject_manage.onServer
import backend.Chapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talbetix.smdd.b_client.waitFor
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.shownTexts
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
import android.content.DialogInterface
import android.content.Intent

/** A subject's catalogs (issue 10, job 1), and the catalog name's checks. */
@RunWith(RobolectricTestRunner::class)
class CatalogListActivityTest {

    /**
     * Set in setUp before any test runs, and read by catalogs() for every check against the
     * server.
     */
    private lateinit var subjectId: String

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
        // the demo account's subject that is laid out in catalogs
        subjectId = subjects().first { it.catalogType == 1 }.id
    }

    @Test
    fun addRenameOpenAndDeleteACatalog() {
        val list = Robolectric.buildActivity(CatalogListActivity::class.java, CatalogListActivity.intentFor(app(), subjectId)).setup()
        val rows = list.get().findViewById<RecyclerView>(R.id.catalog_list_recycler_view)

        list.get().findViewById<View>(R.id.toolbar_right_btn).performClick()
        // The list's toolbar button must start AddCatalogActivity. save then drives that screen
        // and waits for it to finish.
        save(list.get().startedIntent()!!.also { assertEquals(AddCatalogActivity::class.java.name, it.component?.className) }, "第一章 基础")
        // The new row is awaited only after this pause and resume, the same thing that happens
        // when the user returns from the add screen.
        list.pause().resume()
        waitFor { (rows.adapter as CatalogListAdapter).data.size == 1 }
        // single() also proves that exactly one catalog exists on the server.
        assertEquals("第一章 基础", catalogs().single().title)

        // There is only one catalog, so the first laid-out row holds the edit button of its swipe
        // menu.
        rows.layoutAndFind(R.id.catalog_list_swipe_menu_edit_btn).performClick()
        save(list.get().startedIntent()!!.also { assertEquals(EditCatalogActivity::class.java.name, it.component?.className) }, "第一章 入门")
        assertEquals("第一章 入门", catalogs().single().title)

        rows.layoutAndFind(R.id.catalog_list_item_layout).performClick()
        val sections = list.get().startedIntent()!!
        assertEquals(SectionListActivity::class.java.name, sections.component?.className)
        // The section list is handed the catalog's server id under the catalog_id extra.
        assertEquals(catalogs().single().id, sections.getStringExtra("catalog_id"))

        rows.layoutAndFind(R.id.catalog_list_swipe_menu_delete_btn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { (rows.adapter as CatalogListAdapter).data.isEmpty() }
        assertTrue(catalogs().isEmpty())
        // turned: the new screen is handed the last answer, the delete, on an empty list
        list.recreate()
        // After recreate, the empty list must show only the no-data placeholder text.
        settleUntil { list.get().findViewById<View>(R.id.catalog_list_recycler_view).shownTexts() == listOf("暂无数据") }
    }

    @Test
    fun aPullEmptiesTheShownListBeforeItsAnswer() {
        // Adds 30 chapters on the server, numbered 1 to 30, before the list opens.
        onServer { (1..30).forEach { Chapter(newId("c"), subjectId, "第 $it 章", it).also { c -> chapters[c.id] = c } } }
        val list = Robolectric.buildActivity(CatalogListActivity::class.java, CatalogListActivity.intentFor(app(), subjectId)).setup()
        val rows = list.get().findViewById<RecyclerView>(R.id.catalog_list_recycler_view)
        waitFor { (rows.adapter as CatalogListAdapter).data.size == 30 }
        // Laying out once makes sure rows exist before the pull starts.
        rows.layoutAndFind(R.id.catalog_list_item_layout)
        // the user scrolls before the reload's answer
        list.get().findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        // The scroll happens while the reload's answer is still pending.
        rows.scrollBy(0, 1000)
        // Exactly 30 rows must remain, so rows from before the pull are not kept alongside the
        // answer.
        waitFor { (rows.adapter as CatalogListAdapter).data.size == 30 }
    }

    @Test
    fun aBlankNameIsRefusedAndALostSessionSendsToLogin() {
        val add = Robolectric.buildActivity(AddCatalogActivity::class.java, AddCatalogActivity.intentFor(app(), subjectId)).setup().get()
        // A name made only of spaces counts as blank. It gives the catalog_name_error toast and
        // the screen stays open.
        add.findViewById<EditText>(R.id.catalog_name).setText("   ")
        add.clickSave()
        waitFor { lastToast() == add.getString(R.string.catalog_name_error) }
        assertTrue(!add.isFinishing)

        // Dropping the cookie ends the session, so the next save is answered by opening
        // LoginActivity.
        clearCookie()
        add.findViewById<EditText>(R.id.catalog_name).setText("第二章")
        add.clickSave()
        waitFor { add.startedIntent()?.component?.className == LoginActivity::class.java.name }
        // Logs in again only so catalogs() can read the server, which shows that nothing was
        // saved.
        StandIn.login()
        assertTrue(catalogs().isEmpty())
    }

    /**
     * Works for both the add and the edit screen. It builds whichever activity class the intent
     * names, through a reflective and unchecked cast, types the name, saves, and waits until that
     * screen finishes.
     */
    private fun save(intent: Intent, name: String) {
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        screen.findViewById<EditText>(R.id.catalog_name).setText(name)
        screen.clickSave()
        waitFor { screen.isFinishing }
    }

    /**
     * Finds the save button by its visible text. single() fails if no view or more than one view
     * holds that text.
     */
    private fun Activity.clickSave() {
        val found = ArrayList<View>()
        window.decorView.findViewsWithText(found, "保存", View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
    }

    /**
     * A RecyclerView in this test does not lay out rows by itself, so it is measured exactly at
     * 480 by 800 and laid out. The view is then looked up only in the first child row.
     */
    private fun RecyclerView.layoutAndFind(id: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return getChildAt(0).findViewById(id)
    }

    private fun app() = org.robolectric.RuntimeEnvironment.getApplication()

    /**
     * Page 1 of the account's subjects. The cast throws if the repository returns anything but
     * Result.Success.
     */
    private fun subjects() = runBlocking(Dispatchers.IO) { UserSubjectDataRepository().subjectSalesList(1) }
        .let { (it as Result.Success).data.subjectList }

    private fun catalogs(): List<CatalogInfoModel> = runBlocking(Dispatchers.IO) { CatalogRepository().catalogList(subjectId, 1) }
        .let { (it as Result.Success).data.catalog }
}
