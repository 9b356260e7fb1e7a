/*
 * Tests the share code screen, whose pager tabs 0 to 3 each hold a CodeManagerFragment for one
 * list type. setUp leaves 13 codes for the subject: 12 created through the repository, one of them
 * redeemed, and one added straight on the server that expired the day before. That gives 13 in tab
 * 0, 11 in tab 1, 1 in tab 2 and 1 in tab 3. The helpers find a tab's fragment once its view
 * exists, scroll until a page count is reached, and read the system clipboard.
 */
package com.talbetix.smdd.b_client.ui.code_manager

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backend.ShareCode
import com.talbetix.smdd.b_client.allFragments
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.data.repository.CodeManagerRepository
import com.talbetix.smdd.b_client.lastToast
import com.talbetix.smdd.b_client.ui.subject_manage.onServer
import com.talbetix.smdd.b_client.ui.subject_manage.subjectNamed
import com.talbetix.smdd.b_client.ui.video_manage.pager
import com.talbetix.smdd.b_client.ui.video_manage.row
import com.talbetix.smdd.b_client.settleUntil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShareManagerActivityTest {
    private lateinit var oneDayCode: String

    /** 11 codes for ever (a buyer has used one), a one-day code, and a code that ran out yesterday. */
    @Before
    fun setUp() {
        val server = StandIn.use()
        StandIn.login()
        val subjectId = subjectNamed("Kotlin 从入门到实战").id
        runBlocking(Dispatchers.IO) {
            CodeManagerRepository().createCode(subjectId, 11, -1)
            CodeManagerRepository().createCode(subjectId, 1, 1)
        }
        // single() requires exactly one of the 12 codes to have an expireTime other than 1, and
        // that one is kept as the one-day code.
        oneDayCode = onServer { shareCodes.values.single { it.expireTime != 1L }.code }
        // The first code in the server's map is redeemed, so exactly one code counts as used.
        server.redeemShareCode(onServer { shareCodes.values.first().code }, "张三")
        val now = System.currentTimeMillis() / 1000
        // Times are in seconds, 86,400 to a day. The code was created 8 days ago and ran out 1 day
        // ago.
        onServer { ShareCode(newId("sc"), subjectId, "EXPIRED2", now - 8 * 86_400, now - 86_400).also { shareCodes[it.id] = it } }
    }

    /**
     * Moves the pager to the tab, then waits until a fragment of that list type exists with a
     * view, since it may not be created yet when the page changes.
     */
    private fun FragmentActivity.codeTab(type: Int): CodeManagerFragment {
        pager().currentItem = type
        fun find() = supportFragmentManager.allFragments().filterIsInstance<CodeManagerFragment>().find { it.mListType == type && it.view != null }
        settleUntil { find() != null }
        return find()!!
    }

    /** Scrolls the list down (its footer asks for the next page) until it holds that many codes. */
    private fun CodeManagerFragment.loaded(size: Int) = settleUntil {
        // Scrolls to the end on each poll so the footer keeps asking for pages until the count is
        // reached.
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.share_code_list).scrollToPosition(shareManagerAdapter.itemCount - 1)
        shareManagerAdapter.data.size == size
    }

    /**
     * indexOfFirst gives -1 for a code that is not loaded, and row() then fails.
     */
    private fun CodeManagerFragment.rowOf(code: String): View =
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.share_code_list).row(shareManagerAdapter.data.indexOfFirst { it.code == code })

    private fun CodeManagerFragment.view(id: Int): View = requireView().findViewById(id)

    /**
     * The first clip item's text, or null when nothing has been copied.
     */
    private fun clipboard() = (AppContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    private fun open() = Robolectric.buildActivity(ShareManagerActivity::class.java, ShareManagerActivity.intentFor(AppContext)).setup().get()

    @Test
    fun browsesCodesByStateCopiesOneAndCopiesTheSelected() {
        val a = open()
        val all = a.codeTab(0)
        all.loaded(13)

        // The toolbar button turns on selection mode, which shows the bulk copy bar.
        a.findViewById<View>(R.id.toolbar_right_btn).performClick()
        assertEquals(View.VISIBLE, all.view(R.id.copy_codes_layout).visibility)
        val picked = all.shareManagerAdapter.data.take(2).map { it.code }
        picked.forEach { all.rowOf(it).findViewById<CheckBox>(R.id.select_check_box).performClick() }
        settleUntil { (all.view(R.id.code_count) as TextView).text.toString() == "已选 2条" }
        all.view(R.id.copy_codes).performClick()
        // Bulk copy writes a heading, then each picked code between ₴ marks on its own line in
        // list order, then a closing line. Copying ends selection mode.
        assertEquals("课程分享码：\n₴${picked[0]}₴\n₴${picked[1]}₴\n请在App中输入分享码观看课程。", clipboard())
        assertEquals(View.GONE, all.view(R.id.copy_codes_layout).visibility)

        // each state's tab, opened after the selection ended, lists its codes outside selection mode
        fun tab(type: Int, size: Int, code: (CodeManagerFragment) -> String, status: String, copy: Int) = a.codeTab(type).also { tab ->
            tab.loaded(size)
            val row = tab.rowOf(code(tab))
            assertEquals(listOf(View.GONE, status, copy), listOf(tab.view(R.id.copy_codes_layout).visibility,
                row.findViewById<TextView>(R.id.share_manager_use_status).text.toString(), row.findViewById<View>(R.id.share_manager_copy_code).visibility))
        }
        // Tab 1 holds 11: the 12 created codes minus the one redeemed. The one-day code's own copy
        // button copies a sentence naming the subject and its one-day validity.
        tab(1, 11, { oneDayCode }, "未使用", View.VISIBLE).rowOf(oneDayCode).findViewById<View>(R.id.share_manager_copy_code).performClick()
        assertEquals("课程《Kotlin 从入门到实战》的分享码：$oneDayCode，有效期1天，请在App中输入分享码观看课程。", clipboard())
        assertEquals("复制成功", lastToast())
        // Tab 2 holds only the redeemed code, and a used code has no copy button.
        tab(2, 1, { it.shareManagerAdapter.data[0].code }, "已使用", View.GONE)
        // Tab 3 holds only the code that ran out, also with no copy button.
        tab(3, 1, { "EXPIRED2" }, "失效", View.GONE)
    }

    @Test
    fun aPullEmptiesTheShownCodesAndLoadsThemAgain() {
        val all = open().codeTab(0)
        all.loaded(13)
        // the user scrolls back up before the reload's answer
        (all.view(R.id.code_manager_refresh_layout) as SmartRefreshLayout).autoRefresh()
        // Scrolls up while the reload's answer is still pending.
        all.view(R.id.share_code_list).scrollBy(0, -2000)
        all.loaded(13)
        // All 13 codes must be distinct, so no page was added twice around the pull.
        assertEquals(13, all.shareManagerAdapter.data.map { it.code }.distinct().size)
    }

    @Test
    fun bulkCopyWithNothingSelectedIsRefusedAndSelectAllTogglesEveryCode() {
        // Selection mode is turned on once the tab's fragment exists.
        val all = open().let { a -> a.codeTab(0).also { a.findViewById<View>(R.id.toolbar_right_btn).performClick() } }
        all.loaded(13)
        all.view(R.id.copy_codes).performClick()
        assertEquals("请选择分享码", lastToast())
        // The refused copy leaves the clipboard empty and selection mode on.
        assertNull(clipboard())
        assertEquals(View.VISIBLE, all.view(R.id.copy_codes_layout).visibility)

        // Select all checks all 13 codes, and a second click after the pause unchecks them all.
        all.view(R.id.selected_all).performClick()
        assertEquals(13, all.shareManagerAdapter.data.count { it.checked })
        Thread.sleep(110)
        all.view(R.id.selected_all).performClick()
        assertEquals(0, all.shareManagerAdapter.data.count { it.checked })
    }
}
