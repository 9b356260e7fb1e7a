/*
 * Checks the monthly bill screen against a bill the test works out itself from standInStore(). It
 * adds 21 purchases of one subject for the current month on StandIn's server, then opens
 * BillActivity and checks the month header, the income total and the first row. It then scrolls
 * until the load-more footer reports the end, and compares every row in order. Last, it picks
 * another month in the date dialog and checks that the list, header and total switch to that
 * month's purchases.
 */
package com.talbetix.smdd.b_client.ui.bill

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.shownTexts
import com.talbetix.smdd.b_client.ui.home.*
import com.talbetix.smdd.b_client.waitFor
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BillActivityTest {

    @Before
    fun setUp() {
        // Every test first calls StandIn.use() and then logs in, so the screen opens with a
        // session.
        StandIn.use()
        StandIn.login()
    }

    @Test
    fun monthlyBillShowsTheMonthsRowsAndTotalPageByPageAndAPickedMonthsBill() {
        val store = standInStore()
        val kotlin = store.subjects.values.first { it.title == "Kotlin 从入门到实战" }
        // 21 purchases is one more than the 20 rows the first page is awaited at, so at least one
        // more page has to come in by scrolling.
        repeat(21) { StandIn.server.purchase(kotlin.id, "学员$it", 9f) }
        val month = SimpleDateFormat("yyyy-MM")
        // The expected bill for the month that holds time is the demo account's subject purchases
        // whose millisecond time gives the same yyyy-MM key, newest first. This is the order the
        // adapter's rows are compared in.
        fun billOf(time: Long) = store.subjectPurchases(demoAccount().id).filter { month.format(Date(it.time)) == month.format(Date(time)) }
            .sortedByDescending { it.time }
        val now = billOf(System.currentTimeMillis())

        val bill = Robolectric.buildActivity(BillActivity::class.java, BillActivity.intentFor(RuntimeEnvironment.getApplication())).setup().get()
        fun text(id: Int) = bill.findViewById<TextView>(id).text.toString()
        // With no month picked, the header shows the current month with a slash (yyyy/MM), unlike
        // the dash key used to group purchases.
        assertEquals(SimpleDateFormat("yyyy/MM").format(Date()), text(R.id.bill_date))
        val list = bill.findViewById<RecyclerView>(R.id.bill_list)
        val adapter = list.adapter as BillAdapter
        waitFor { adapter.data.size == 20 }
        val income = bill.getString(R.string.income) + "¥"
        // The label is the income string, then ¥, then the month's sum as a Float. For example, a
        // month holding only the 21 new purchases at 9 would end in ¥189.0.
        assertEquals(income + now.sumOf { it.amount.toDouble() }.toFloat(), text(R.id.bill_income))
        // The newest purchase is one of the 9.0 purchases just made, so row 0 shows this subject,
        // its buyer, its time through Store.time, and 9.0.
        assertEquals(listOf(kotlin.title, now[0].consumer, Store.time(now[0].time), "9.0"),
            list.findViewHolderForAdapterPosition(0)!!.itemView.shownTexts())
        // Scrolling to the last item makes the footer ask for the next page. The second scroll,
        // after all rows have arrived, makes it ask again and find nothing, which moves it to
        // STATUS_END.
        list.scrollToPosition(adapter.itemCount - 1)
        settle(100)
        waitFor { adapter.data.size == now.size }
        list.scrollToPosition(adapter.itemCount - 1)
        settle(100)
        waitFor { adapter.loadMoreView.loadMoreStatus == LoadMoreView.STATUS_END }
        // Comparing ids in order shows that the pages joined with no row missing, repeated or out
        // of place.
        assertEquals(now.map { it.id }, adapter.data.map { it.id })

        // A purchase in the store by this buyer gives the month that is picked next.
        val earlier = store.purchases.first { it.consumer == "赵磊" }.time
        bill.findViewById<TextView>(R.id.bill_date).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val day = Calendar.getInstance().apply { timeInMillis = earlier }
        // Only the year and month matter, so the day is set to 1. Calendar.MONTH is zero-based,
        // which is what DatePickerDialog expects.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val then = billOf(earlier)
        // The wait ends only when the rows match that month's expected bill id for id and in
        // order.
        waitFor { adapter.data.map { it.id } == then.map { it.id } }
        assertEquals(SimpleDateFormat("yyyy/MM").format(Date(earlier)), text(R.id.bill_date))
        assertEquals(income + then.sumOf { it.amount.toDouble() }.toFloat(), text(R.id.bill_income))
    }
}
