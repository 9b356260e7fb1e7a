/*
 * Tests the three-level category picker. The first list shows the top levels. The second list
 * shows the second levels under the top level that is picked, and each of its rows holds that
 * level's third-level items. Clicking a third-level item finishes the screen with RESULT_OK and
 * extras for its path and name. An empty tree leaves both lists empty and the screen open.
 */
package com.talbetix.smdd.b_client.ui.classify

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.subject_manage.all
import com.talbetix.smdd.b_client.ui.subject_manage.onServer
import com.talbetix.smdd.b_client.ui.subject_manage.row
import com.talbetix.smdd.b_client.ui.subject_manage.settle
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

@RunWith(RobolectricTestRunner::class)
class SubjectClassifyActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    private fun open() = Robolectric.buildActivity(SubjectClassifyActivity::class.java, SubjectClassifyActivity.intentFor(AppContext)).setup().get()

    /**
     * Reads one TextView from every row, bringing each row into view through row() from
     * subject_manage.
     */
    private fun RecyclerView.titles(id: Int) = (0 until adapter!!.itemCount).map { row(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun showsTheThreeLevelsFollowsTheFirstLevelPickedAndReturnsThePathOfTheThirdLevelItem() {
        val classify = open()
        val first = classify.findViewById<RecyclerView>(R.id.classify_first)
        val second = classify.findViewById<RecyclerView>(R.id.classify_second)
        settleUntil { first.adapter!!.itemCount == 3 }
        assertEquals(listOf("职业技能", "语言学习", "兴趣生活"), first.titles(R.id.classify_first_title))
        // Before any click, the second list already shows the children of the first top-level
        // item.
        assertEquals(listOf("编程开发", "设计创作"), second.titles(R.id.classify_second_title))
        // The third-level names are shown inside a second-level row, not in a list of their own.
        assertTrue(second.row(0).shownTexts().containsAll(listOf("Android", "Kotlin", "后端开发")))

        first.row(1).findViewById<android.view.View>(R.id.classify_first_item).performClick()
        // settle() lets the second list reload for the newly picked top level before it is read.
        settle()
        assertEquals(listOf("英语", "日语"), second.titles(R.id.classify_second_title))
        // all() returns every view in the row with that id. The first one is clicked.
        second.row(0).all(R.id.classify_third_item)[0].performClick()
        assertTrue(classify.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(classify).resultCode)
        // CatalogId holds the picked item's path with the levels joined by slashes, here 2/21/211.
        assertEquals("2/21/211", shadowOf(classify).resultIntent.getStringExtra("CatalogId"))
        assertEquals("口语", shadowOf(classify).resultIntent.getStringExtra("CatalogName"))
    }

    @Test
    fun anEmptyTreeShowsEmptyListsAndTheScreenStaysOpen() {
        // The server's category tree is emptied before the screen opens.
        onServer { categories.clear() }
        val classify = open()
        // Waits for the view model to hold an answer, because empty lists would look the same
        // before loading as after it.
        settleUntil { classify.mViewModel.subjectClassify.value != null }
        assertEquals(0, classify.findViewById<RecyclerView>(R.id.classify_first).adapter!!.itemCount)
        assertEquals(0, classify.findViewById<RecyclerView>(R.id.classify_second).adapter!!.itemCount)
        assertFalse(classify.isFinishing)
    }
}
