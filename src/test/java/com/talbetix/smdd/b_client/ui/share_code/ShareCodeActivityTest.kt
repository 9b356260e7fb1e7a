/*
 * Robolectric test of creating share codes from a subject's detail page. It opens the subject with
 * openSubject, taps share on the introduction tab, raises the count to three, picks seven days and
 * submits. It then checks the codes stored on the server with onServer. The code sheet is built
 * from the intent the subject screen started, and it starts the share manager when it finishes.
 */
package com.talbetix.smdd.b_client.ui.share_code

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.startedIntent
import com.talbetix.smdd.b_client.ui.code_manager.ShareManagerActivity
import com.talbetix.smdd.b_client.ui.subject_info.openSubject
import com.talbetix.smdd.b_client.ui.subject_info.tab
import com.talbetix.smdd.b_client.ui.subject_info.ui.info.SubjectInfoFragment
import com.talbetix.smdd.b_client.ui.subject_manage.onServer
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.wiget.CountView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareCodeActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    @Test
    fun createsSevenDayCodesForTheSubjectAndOpensTheManager() {
        val subject = openSubject("Kotlin 从入门到实战").get()
        subject.tab<SubjectInfoFragment>().requireView().findViewById<View>(R.id.share_code).performClick()
        // Built from the intent the share button started, so the launch from the subject page is
        // checked too.
        val sheet = Robolectric.buildActivity(ShareCodeActivity::class.java, subject.startedIntent()).setup().get()
        assertEquals("专题: Kotlin 从入门到实战", sheet.findViewById<TextView>(R.id.subject_name).text.toString())

        val count = sheet.findViewById<CountView>(R.id.count_view)
        // Child 2 of the CountView is tapped twice. The three codes asserted below show that this
        // raises the count from 1 to 3.
        repeat(2) { count.getChildAt(2).performClick() }
        sheet.findViewById<View>(R.id.seven_day).performClick()
        // The submit button is the only Button directly under the content root; single fails
        // otherwise.
        val root = sheet.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (0 until root.childCount).map { root.getChildAt(it) }.single { it is Button }.performClick()

        // The sheet finishes only after creating the codes and starting the manager.
        settleUntil { sheet.isFinishing }
        assertEquals(ShareManagerActivity::class.java.name, sheet.startedIntent()?.component?.className)
        val codes = onServer { shareCodes.values.toList() }
        assertEquals(3, codes.size)
        // A day is 86,400 here, so seven days is 604,800 between the create and expire times.
        // Every new code is unused and tied to this subject.
        assertTrue(codes.all { it.subjectId == subject.subjectData!!.id && it.expireTime - it.createTime == 7 * 86_400L && !it.used })
    }
}
