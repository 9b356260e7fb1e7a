/*
 * Drives the author screens against the StandIn server with the demo account logged in. The select
 * list's toolbar button starts the add form, which is saved with a portrait, a name and an
 * introduction. The list is then reloaded and the row's edit action reopens the form twice: once
 * changing only the introduction, which must keep the portrait's file id, and once with a new
 * portrait, which must replace that id with a file the server holds. Each save is awaited by
 * waiting for the form to finish, because its result arrives through the main looper.
 */
package com.talbetix.smdd.b_client.ui.add_edit_author

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.smdd.b_client.text
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.ui.select_author.SelectAuthorActivity
import com.talbetix.smdd.b_client.ui.select_author.SelectAuthorAdapter
import com.talbetix.smdd.b_client.ui.subject_manage.onServer
import com.talbetix.smdd.b_client.ui.subject_manage.pickPicture
import com.talbetix.smdd.b_client.ui.subject_manage.picture
import com.talbetix.smdd.b_client.ui.subject_manage.row
import com.talbetix.smdd.b_client.settleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddEditAuthorActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * first loads have been posted before the test touches it.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(AddEditAuthorActivity::class.java, intent).setup().get()


    /** The save button (it has no id: found by its label). */
    private fun Activity.save() = arrayListOf<View>().also { window.decorView.findViewsWithText(it, "保存", View.FIND_VIEWS_WITH_TEXT) }.single().performClick()

    @Test
    fun addsAnAuthorWithAPortraitThenEditsItWithoutAndWithANewPortrait() {
        val selectScreen = Robolectric.buildActivity(SelectAuthorActivity::class.java, SelectAuthorActivity.intentFor(AppContext)).setup()
        val select = selectScreen.get()
        val list = select.findViewById<RecyclerView>(R.id.author_list)
        val adapter = list.adapter as SelectAuthorAdapter
        // A size of 1 means the first load has landed with the one author already there before the
        // add.
        settleUntil { adapter.data.size == 1 }

        select.findViewById<View>(R.id.toolbar_right_btn).performClick()
        // Robolectric does not launch started activities; the intent is taken from the select
        // screen's shadow and opened by hand.
        val add = open(shadowOf(select).nextStartedActivity)
        assertEquals("添加作者", add.text(R.id.toolbar_title))
        add.pickPicture(R.id.author_portrait_image_view, picture("portrait", Color.MAGENTA))
        add.findViewById<EditText>(R.id.add_author_name_edit_text).setText("王老师")
        add.findViewById<EditText>(R.id.author_introduction_edit_text).setText("十五年摄影教学经验，带过上千名学员。")
        add.save()
        settleUntil { add.isFinishing }
        // single fails if the save created no author with that name or more than one.
        val wang = onServer { authors.values.single { it.name == "王老师" } }
        val portrait = wang.profileId
        // The profile id must point at stored, non-empty bytes, which shows the portrait was
        // uploaded and not only referenced.
        assertTrue(onServer { files[portrait] }!!.isNotEmpty())

        // back on the list, which reloads
        selectScreen.pause().resume()
        // The list reloads on pause then resume; two rows means the new author is now listed.
        settleUntil { adapter.data.size == 2 }
        fun edit(): AddEditAuthorActivity {
            // The row is looked up by name through the adapter's data, so the test does not rely
            // on where the new author lands in the list.
            list.row(adapter.data.indexOfFirst { it.name == "王老师" }).findViewById<View>(R.id.swipe_edit).performClick()
            return open(shadowOf(select).nextStartedActivity)
        }
        val edit = edit()
        assertEquals(listOf("编辑作者", "王老师", "十五年摄影教学经验，带过上千名学员。"),
            listOf(R.id.toolbar_title, R.id.add_author_name_edit_text, R.id.author_introduction_edit_text).map { edit.text(it) })
        edit.findViewById<EditText>(R.id.author_introduction_edit_text).setText("十五年摄影教学经验，擅长人像与街拍。")
        edit.save()
        settleUntil { edit.isFinishing }
        assertEquals("十五年摄影教学经验，擅长人像与街拍。", onServer { wang.resume })
        // A save without a new picture must leave the author's profile id unchanged.
        assertEquals(portrait, onServer { wang.profileId })

        val again = edit()
        again.pickPicture(R.id.author_portrait_image_view, picture("portrait-2", Color.CYAN))
        again.save()
        settleUntil { again.isFinishing }
        // After picking a new picture the id must differ from the first portrait's, and the next
        // line checks the new id has bytes on the server.
        assertNotEquals(portrait, onServer { wang.profileId })
        assertTrue(onServer { files[wang.profileId] }!!.isNotEmpty())
    }
}
