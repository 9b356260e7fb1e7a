/*
 * Tests the screen that lists the account's documents, using the two documents already in
 * standInStore(). A document added straight into the store appears after a pull. Opening the first
 * shows its four pages numbered from 1. Deleting the second through its swipe menu and the confirm
 * dialog removes it from both the list and the store.
 */
package com.talbetix.smdd.b_client.ui.docs_manage

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Doc
import backend.Store
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.home.demoAccount
import com.talbetix.smdd.b_client.ui.home.standInStore
import com.talbetix.smdd.b_client.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DocsManageActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    /**
     * Scrolls the row into place and runs the main looper for 100 ms so its holder is bound. !!
     * fails if it still is not.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Brings every row into view in turn, so rows off screen are read as well.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).map { row(it).text(id) }

    @Test
    fun listsRefreshesOpensAndDeletesMyDocuments() {
        val screen = Robolectric.buildActivity(DocsManageActivity::class.java, DocsManageActivity.intentFor(AppContext)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.docs_manage_list)
        val adapter = list.adapter as DocsManageAdapter
        waitFor { adapter.data.size == 2 }
        assertEquals("考资管理", screen.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(listOf("第一讲 Kotlin 基础.pptx", "构图入门.pdf"), list.texts(R.id.docs_title))
        val seeded = standInStore().docs.values.first()
        assertEquals(Store.time(seeded.time), list.row(0).text(R.id.docs_time))
        // A seeded document shows an empty status text.
        assertEquals("", list.row(0).text(R.id.docs_status))

        // A document converted on the web meanwhile: the pull brings it in.
        val store = standInStore()
        // The store is changed, and later read, only while holding its lock. The new Doc gets an
        // id from the store itself.
        synchronized(store) { store.newId("d").let { store.docs[it] = Doc(it, demoAccount().id, "期末复习.pdf", 2, System.currentTimeMillis()) } }
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refresh.autoRefresh()
        waitFor { adapter.data.size == 3 }
        // When the list holds three rows, the pull has already finished, and the layout is back in
        // RefreshState.None.
        assertEquals(RefreshState.None, refresh.state)
        assertEquals("期末复习.pdf", list.row(2).text(R.id.docs_title))

        // Open the first: its pages, numbered from 1.
        list.row(0).findViewById<View>(R.id.docs_item_layout).performClick()
        val opened = screen.startedIntent()!!
        assertEquals(DocActivity::class.java.name, opened.component?.className)
        val doc = Robolectric.buildActivity(DocActivity::class.java, opened).setup().get()
        val pages = doc.findViewById<RecyclerView>(R.id.docs_list)
        waitFor { (pages.adapter as DocAdapter).data.size == 4 }
        assertEquals("第一讲 Kotlin 基础.pptx", doc.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // Page numbers start at 1, not 0.
        assertEquals(listOf("1", "2", "3", "4"), pages.texts(R.id.index_text))
        doc.findViewById<SmartRefreshLayout>(R.id.refresh_layout).run {
            autoRefresh()
            // The document screen's own pull must also finish.
            waitFor { state == RefreshState.None }
        }

        // Delete the second, from its swiped-open menu: that menu closes, and after the confirm the row and the document go.
        val second = list.row(1)
        val menu = second.findViewById<SwipeMenuLayout>(R.id.swipe_layout)
        // Scrolling the menu by the delete button's width opens it as a swipe would.
        menu.scrollTo(second.findViewById<View>(R.id.delete_doc).width, 0)
        assertTrue(menu.scrollX > 0)
        second.findViewById<View>(R.id.delete_doc).performClick()
        // Pressing delete closes the menu at once, before the dialog is answered.
        assertEquals(0, menu.scrollX)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确定删除该资料吗？", shadowOf(dialog).title.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { adapter.data.size == 2 }
        assertEquals(listOf("第一讲 Kotlin 基础.pptx", "期末复习.pdf"), list.texts(R.id.docs_title))
        // The store keeps the other two documents in their original order.
        assertEquals(listOf("第一讲 Kotlin 基础.pptx", "期末复习.pdf"), synchronized(store) { store.docs.values.map { it.name } })
    }
}
