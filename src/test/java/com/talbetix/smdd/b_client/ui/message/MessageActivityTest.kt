/*
 * Exercises the two tabs of MessageActivity, each a fragment whose MsgAdapter list loads from
 * StandIn.server in pages of 20. The first test fills the store with more than a page for the demo
 * account and for everyone. For each tab it then checks paging to the full set, a pull-to-refresh
 * that puts a new notice first, and a row that opens MessageContentActivity, whose up button
 * finishes it. The other tests check that recreating the activity leaves one
 * CommonViewPagerFragment, and that scrolling during a refresh leaves row 0 in step with the
 * adapter's data.
 */
package com.talbetix.smdd.b_client.ui.message

import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talbetix.smdd.b_client.allFragments
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.ui._base.CommonViewPagerFragment
import com.talbetix.smdd.b_client.ui.home.*
import com.talbetix.smdd.b_client.ui.message.msg.*
import com.talbetix.smdd.b_client.waitFor
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageActivityTest {

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
    }

    @Test
    fun notificationsAndAnnouncementsArePagedRefreshedAndARowOpensTheMessage() {
        val store = standInStore()
        val subject = store.subjects.values.first()
        repeat(20) { StandIn.server.purchase(subject.id, "学员$it", 9f) }   // each one notifies the author
        // A notice with owner null is an announcement for everyone and belongs on the second tab;
        // twenty per tab is more than one 20-row page.
        repeat(20) { store.notify(null, "公告 $it", "", "announce") }
        val messages = Robolectric.buildActivity(MessageActivity::class.java,
            MessageActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()
        assertEquals("消息", messages.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val tabs = messages.findViewById<TabLayout>(R.id.common_tab_layout)
        assertEquals(listOf("通知", "公告"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })

        // Each triple holds the tab index, the owner whose notices that tab lists (the demo
        // account, or null for announcements) and the title the opened message shows.
        listOf(Triple(0, demoAccount().id, "通知"), Triple(1, null, "公告")).forEach { (tab, owner, title) ->
            tabs.getTabAt(tab)!!.select()
            val type = if (tab == 0) MsgFragment::class.java else NoticeFragment::class.java
            // Waits until the selected tab's fragment exists in the fragment tree.
            waitFor { messages.supportFragmentManager.allFragments().any { type.isInstance(it) } }
            val page = messages.supportFragmentManager.allFragments().first { type.isInstance(it) }.requireView()
            val list = page.findViewById<RecyclerView>(if (tab == 0) R.id.msg_list_recycler_view else R.id.notice_list_recycler_view)
            val adapter = list.adapter as MsgAdapter
            // The first page holds 20 rows.
            waitFor { adapter.data.size == 20 }
            list.scrollToPosition(adapter.itemCount - 1)
            settle(100)
            // Scrolling to the end loads more until the list matches every notice of that owner.
            // Both sides are sorted, so only the set of contents is checked, not its order.
            val all = store.notices.filter { it.owner == owner }.map { it.content }.sorted()
            waitFor { adapter.data.size == all.size }
            assertEquals(all, adapter.data.map { it.content }.sorted())

            store.notify(owner, "新消息 $tab", "", "system")
            page.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
            // After the refresh the list is back to one page of 20, with the fresh notice first.
            waitFor { adapter.data.size == 20 && adapter.data[0].content == "新消息 $tab" }

            list.scrollToPosition(0)
            settle(100)
            list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.msg_text_view).performClick()
            // The row click only records an intent on the shadow; the content activity is built
            // from that intent.
            val open = Robolectric.buildActivity(MessageContentActivity::class.java, shadowOf(messages).nextStartedActivity).setup().get()
            // The toolbar and the heading both show the tab's title, followed by row 0's content
            // and time.
            assertEquals(listOf(title, title, "新消息 $tab", adapter.data[0].time),
                listOf(R.id.toolbar_title, R.id.msg_title, R.id.msg_content, R.id.msg_time).map { open.findViewById<TextView>(it).text.toString() })
            val toolbar = open.findViewById<Toolbar>(R.id.toolbar)
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
            assertTrue(open.isFinishing)
        }
    }

    @Test
    fun aTurnedScreenKeepsOnePager() {
        val controller = Robolectric.buildActivity(MessageActivity::class.java,
            MessageActivity.intentFor(RuntimeEnvironment.getApplication())).setup()
        // recreate() rebuilds the activity as a configuration change does, and the wait is for the
        // new MsgFragment to have a view.
        controller.recreate()
        waitFor { controller.get().supportFragmentManager.allFragments().any { it is MsgFragment && it.view != null } }
        // Only the top-level fragments are counted.
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is CommonViewPagerFragment })
    }

    @Test
    fun scrollingWhileAPullToRefreshIsOnItsWayKeepsEachListWhole() {
        val store = standInStore()
        repeat(20) { store.notify(demoAccount().id, "通知 $it", "", "system") }
        repeat(20) { store.notify(null, "公告 $it", "", "announce") }
        val messages = Robolectric.buildActivity(MessageActivity::class.java,
            MessageActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()
        val tabs = messages.findViewById<TabLayout>(R.id.common_tab_layout)
        listOf(MsgFragment::class.java to R.id.msg_list_recycler_view, NoticeFragment::class.java to R.id.notice_list_recycler_view).forEachIndexed { tab, (type, id) ->
            tabs.getTabAt(tab)!!.select()
            waitFor { messages.supportFragmentManager.allFragments().any { type.isInstance(it) && it.view != null } }
            val page = messages.supportFragmentManager.allFragments().first { type.isInstance(it) }.requireView()
            val list = page.findViewById<RecyclerView>(id)
            val adapter = list.adapter as MsgAdapter
            waitFor { adapter.data.size == 20 }
            settle(100)
            page.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
            // The scroll runs while the refresh reply is still on its way.
            list.scrollBy(0, 300)   // before the fresh page comes
            waitFor { adapter.data.size == 20 }
            settle(100)
            // Row 0's view must show the adapter's first item, so the rows and the data agree
            // after the swap.
            assertEquals(adapter.data[0].content, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.msg_text_view).text.toString())
        }
    }
}
