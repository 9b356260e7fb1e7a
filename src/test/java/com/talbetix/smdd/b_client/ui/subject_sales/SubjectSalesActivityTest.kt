/*
 * Opens SubjectSalesActivity for the account's Kotlin subject and reads the charts' data back
 * through the MPAndroidChart data API, turning entries into label-and-value pairs with each x
 * axis's formatter. The numbers match the server's statistics for yesterday, the range the screen
 * loads first. The tests check that every chart is filled, that trend checkboxes empty or refill
 * their line series, and that statistics loaded before the screen is shown still appear once it is
 * shown. The last test switches the range buttons and calls SubjectSalesRepository directly to
 * find the longest span that is still reported hour by hour.
 */
package com.talbetix.smdd.b_client.ui.subject_sales

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.interfaces.datasets.IDataSet
import com.talbetix.smdd.b_client.AppContext
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.StandIn
import com.talbetix.smdd.b_client.data.Result
import com.talbetix.smdd.b_client.data.repository.SubjectSalesRepository
import com.talbetix.smdd.b_client.ui.subject_manage.subjectNamed
import com.talbetix.smdd.b_client.settleUntil
import com.talbetix.smdd.b_client.waitFor
import com.talbetix.smdd.b_client.utils.todayDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

/** Yesterday (the screen's first range): two buyers of the Kotlin subject (iOS, web), 17 web plays, 25 iOS visits, 6 comments. */
@RunWith(RobolectricTestRunner::class)
class SubjectSalesActivityTest {
    /**
     * Looked up after login in setUp, so it is the id held by the StandIn server.
     */
    private lateinit var subjectId: String

    @Before
    fun setUp() {
        StandIn.use()
        StandIn.login()
        subjectId = subjectNamed("Kotlin 从入门到实战").id
    }

    private fun open() = Robolectric.buildActivity(SubjectSalesActivity::class.java, SubjectSalesActivity.intentFor(AppContext, subjectId)).setup().get()

    private fun IDataSet<*>.entries(): List<Entry> = (0 until entryCount).map { getEntryForIndex(it) }
    /**
     * Uses only the first data set, pairing each bar's formatted x label with its height as an
     * Int.
     */
    private fun BarChart.bars() = data.getDataSetByIndex(0).entries().map { xAxis.valueFormatter.getFormattedValue(it.x) to it.y.toInt() }
    private fun PieChart.slices() = data.getDataSetByIndex(0).entries().map { (it as PieEntry).label to it.value.toInt() }
    /**
     * Each line's label paired with the sum of its y values, so a series with no entries sums to
     * 0.
     */
    private fun LineChart.series() = data.dataSets.map { set -> set.label to set.entries().sumOf { it.y.toInt() } }
    /**
     * single fails the test unless every line has the same number of points.
     */
    private fun LineChart.points() = data.dataSets.map { it.entryCount }.distinct().single()
    private fun LineChart.labels() = (0 until points()).map { xAxis.valueFormatter.getFormattedValue(it.toFloat()) }

    @Test
    fun yesterdaysStatisticsFillEveryChartAndTheCheckboxesHideTrendSeries() {
        val a = open()
        val line = a.findViewById<LineChart>(R.id.line_chart)
        // Waits until both the line chart and chart7 have data before reading any chart.
        settleUntil { line.data != null && a.findViewById<BarChart>(R.id.chart7).data != null }
        assertEquals(listOf("购买数" to 2, "收藏数" to 0, "评论数" to 6, "笔记数" to 0, "播放数" to 17, "分享数" to 0), a.findViewById<BarChart>(R.id.chart1).bars())

        val platforms = a.findViewById<BarChart>(R.id.chart5)
        assertEquals(listOf("Android", "iOS", "Web"), (0..2).map { platforms.xAxis.valueFormatter.getFormattedValue(it.toFloat()) })
        // One value per platform in Android, iOS, Web order: 25 visitors on iOS, and one payer
        // each on iOS and the web, matching the two buyers.
        assertEquals(listOf("访问人数" to listOf(0, 25, 0), "付费人数" to listOf(0, 1, 1)),
            platforms.data.dataSets.map { set -> set.label to set.entries().map { it.y.toInt() } })
        assertEquals(listOf("本科" to 0, "博士" to 0, "硕士" to 1, "中学" to 0, "专科" to 1), a.findViewById<PieChart>(R.id.chart4).slices())
        assertEquals(listOf("女" to 1, "男" to 1), a.findViewById<PieChart>(R.id.chart3).slices())
        assertEquals(listOf("移动端" to 0, "PC端" to 17), a.findViewById<PieChart>(R.id.chart2).slices())
        // Sorted by label, because the test does not fix the order of the region bars.
        assertEquals(listOf("上海" to 1, "广东" to 1), a.findViewById<BarChart>(R.id.chart7).bars().sortedBy { it.first })

        val trend = listOf("播放数" to 17, "购买数" to 2, "收藏数" to 0, "分享数" to 0, "评论数" to 6, "笔记数" to 0)
        assertEquals(View.VISIBLE, line.visibility)
        assertEquals(trend, line.series())
        // Searches the window depth first for a CheckBox with that exact text; the !! fails the
        // test if none is found.
        fun box(text: String): CheckBox {
            fun View.find(): CheckBox? = if (this is CheckBox && this.text == text) this
                else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }
            return a.window.decorView.find()!!
        }
        box("播放数").performClick()
        box("评论数").performClick()
        // Data sets are in trend order, so unchecking the play and comment boxes leaves those two
        // with 0 entries while the other four keep 24 hourly points.
        assertEquals(listOf(0, 24, 24, 24, 0, 24), line.data.dataSets.map { it.entryCount })
        box("播放数").performClick()
        // Checking the play box again brings back its 17, while comments stay hidden at 0.
        assertEquals(listOf("播放数" to 17, "评论数" to 0), line.series().filter { it.first in setOf("播放数", "评论数") })
    }

    @Test
    fun statisticsAnsweredWhileTheScreenIsHiddenAllShowWhenItIsShown() {
        // Only created, then made to wait for the view model's line data, so every result arrives
        // before the screen is started and shown.
        val screen = Robolectric.buildActivity(SubjectSalesActivity::class.java, SubjectSalesActivity.intentFor(AppContext, subjectId)).create()
        waitFor { screen.get().mViewModel.subjectSalesUiState.value?.subjectLineData != null }
        val a = screen.start().postCreate(null).resume().visible().get()
        assertEquals(listOf("购买数" to 2, "收藏数" to 0, "评论数" to 6, "笔记数" to 0, "播放数" to 17, "分享数" to 0), a.findViewById<BarChart>(R.id.chart1).bars())
        assertEquals(listOf("女" to 1, "男" to 1), a.findViewById<PieChart>(R.id.chart3).slices())
        assertEquals(listOf("上海" to 1, "广东" to 1), a.findViewById<BarChart>(R.id.chart7).bars().sortedBy { it.first })
        assertEquals(24, a.findViewById<LineChart>(R.id.line_chart).points())
    }

    @Test
    fun oneDayGoesByTheHourSevenAndThirtyByTheDayAndTwoDaysIsTheLastHourlySpan() {
        val a = open()
        val line = a.findViewById<LineChart>(R.id.line_chart)
        settleUntil { line.data != null }
        assertEquals(24, line.points())
        // Hourly labels start at 01:00, and every second hour's label is blank.
        assertEquals(listOf("01:00", "", "03:00"), line.labels().take(3))

        a.findViewById<View>(R.id.subject_sales_two).performClick()
        settleUntil { line.points() == 7 }
        val day = SimpleDateFormat("MM/dd")
        // todayDateTime is in seconds, so each offset is a number of days times 86,400, converted
        // to milliseconds for Date: it = 7 gives the day a week ago and it = 1 gives yesterday.
        assertEquals((7 downTo 1).map { day.format(Date((todayDateTime - it * 86_400L) * 1000)) }, line.labels())
        assertEquals(listOf("收藏数" to 9, "笔记数" to 3), line.series().filter { it.first in setOf("收藏数", "笔记数") })

        a.findViewById<View>(R.id.subject_sales_three).performClick()
        settleUntil { line.points() == 30 }

        // Starts three days ago. A two-day span returns six series of 48 hourly points each; one
        // more hour makes it six series of three points, one per day.
        val start = todayDateTime - 3 * 86_400L
        fun trend(span: Long) = runBlocking(Dispatchers.IO) {
            (SubjectSalesRepository().subjectLineData(subjectId, start, start + span) as Result.Success).data.size
        }
        assertEquals(listOf(6 * 48, 6 * 3), listOf(trend(2 * 86_400L), trend(2 * 86_400L + 3600)))
    }
}
