/*
 * Robolectric test of the author picker. It adds a second author on the StandIn server, reads the
 * list from the adapter, deletes authors through each row's delete button and confirm dialog, and
 * returns the tapped author to the caller. onServer runs a block against the server's maps, which
 * lets the test add and check records directly instead of going through the app.
 */
package com.talbetix.smdd.b_client.ui.select_author

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Author
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.subject_manage.demoId
import com.talbetix.smdd.b_client.ui.subject_manage.onServer
import com.talbetix.smdd.b_client.ui.subject_manage.row
import com.talbetix.smdd.b_client.settleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SelectAuthorActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    @Test
    fun listsTheAuthorsDeletesOneAfterAskingKeepsOneInUseAndReturnsThePickedOne() {
        // The timestamp is one second ahead of now. The first list assertion expects this author
        // to come first.
        val spare = onServer {
            Author(newId("t"), demoId(), "王老师", "十五年摄影教学经验。", System.currentTimeMillis() + 1000).also { authors[it.id] = it }
        }
        val select = Robolectric.buildActivity(SelectAuthorActivity::class.java, SelectAuthorActivity.intentFor(AppContext)).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.author_list)
        val adapter = list.adapter as SelectAuthorAdapter
        // The list loads asynchronously, so settleUntil keeps running until both authors have
        // arrived.
        settleUntil { adapter.data.size == 2 }
        assertEquals(listOf("王老师", "李老师"), adapter.data.map { it.name })
        assertTrue(list.row(0).shownTexts().containsAll(listOf("王老师", "十五年摄影教学经验。")))

        fun delete(position: Int) {
            list.row(position).findViewById<View>(R.id.swipe_delete).performClick()
            // Confirms on the latest alert dialog. The delete reaches the server only through this
            // positive button.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        delete(0)
        settleUntil { adapter.data.map { it.name } == listOf("李老师") }
        // The record is gone from the server's map, not just from the adapter.
        assertFalse(onServer { authors.containsKey(spare.id) })
        // the author of the subjects stays
        delete(0)
        // This author is linked to a subject, so the delete is refused with a toast naming that
        // subject, and the row stays in the list.
        settleUntil { lastToast() == "作者已关联课程《Kotlin 从入门到实战》" }
        assertEquals(listOf("李老师"), adapter.data.map { it.name })

        list.row(0).findViewById<View>(R.id.author_layout).performClick()
        assertTrue(select.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(select).resultCode)
        // The expected AuthorId is the one key left on the server, read through onServer instead
        // of being hard-coded.
        assertEquals(onServer { authors.keys.single() }, shadowOf(select).resultIntent.getStringExtra("AuthorId"))
        assertEquals("李老师", shadowOf(select).resultIntent.getStringExtra("AuthorName"))
    }
}
