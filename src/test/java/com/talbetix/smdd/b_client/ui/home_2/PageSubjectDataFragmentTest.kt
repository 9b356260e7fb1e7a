/*
 * Tests page 1 of home, the sales data page. Its subject list loads ten rows at a time and grows
 * when scrolled to the end. Each row shows one subject's sales figures, and its more button opens
 * that subject's statistics. Eleven new subjects are added to the store with creation times after
 * now, so they sort ahead of the account's two existing subjects.
 */
package com.talbetix.smdd.b_client.ui.home_2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import backend.Subject
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.home.demoAccount
import com.talbetix.smdd.b_client.ui.home.openHome
import com.talbetix.smdd.b_client.ui.home.settle
import com.talbetix.smdd.b_client.ui.home.standInStore
import com.talbetix.smdd.b_client.ui.home.text
import com.talbetix.smdd.b_client.ui.subject_sales.SubjectSalesActivity
import com.talbetix.smdd.b_client.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PageSubjectDataFragmentTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    @Test
    fun listsSalesPerSubjectPageByPageAndARowOpensItsStatistics() {
        val store = standInStore()
        val owner = demoAccount().id
        val now = System.currentTimeMillis()
        // Times now+1 to now+11 make subject 11 the newest, so the first page of ten runs from 11
        // down to 2.
        for (i in 1..11) store.newId("s").let { id -> store.subjects[id] = Subject(id, owner, now + i).apply { title = "新课 $i" } }

        val home = openHome()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_page_data
        // Waits until the data page's view exists before reading its list.
        waitFor { home.findViewById<RecyclerView>(R.id.subject_data_list) != null }
        val list = home.findViewById<RecyclerView>(R.id.subject_data_list)
        val adapter = list.adapter as SubjectDataListAdapter
        waitFor { adapter.data.size == 10 && home.text(R.id.all_bought_num_text_view) == "5" }
        assertEquals((11 downTo 2).map { "新课 $it" }, adapter.data.map { it.title })

        // Scrolling to the last row loads the next page, which brings the remaining three subjects
        // for 13 rows in all.
        list.scrollToPosition(adapter.itemCount - 1)
        settle(100)
        waitFor { adapter.data.size == 13 }
        // Scrolls row 11 into view so its view holder is bound and can be read.
        list.scrollToPosition(11)
        settle(100)
        assertEquals(listOf("新课 1", "Kotlin 从入门到实战", "手机摄影 30 讲"), adapter.data.drop(10).map { it.title })

        val kotlin = list.findViewHolderForAdapterPosition(11)!!.itemView
        // Row texts in view order: the title, the more label and three figures.
        assertEquals(listOf("Kotlin 从入门到实战", "更多", "59", "4", "9"), kotlin.shownTexts())
        kotlin.findViewById<View>(R.id.subject_data_item_more).performClick()
        val sales = shadowOf(home).nextStartedActivity
        assertEquals(SubjectSalesActivity::class.java.name, sales.component?.className)
        // The statistics screen gets row 11's subject id as its subjectId extra.
        assertEquals(adapter.data[11].id, sales.getStringExtra("subjectId"))
    }
}
