/*
 * Shows sales and engagement statistics for one subject as bar, grouped-bar, pie and line charts
 * built with MPAndroidChart. initView reads the subject id and requests the one-day range. The
 * radio buttons request one-day, seven-day or thirty-day ranges the same way, and each records the
 * span in duration first. startObserve receives the view model's UI state and sends each non-null
 * part to its parser: subjectData, purchaserData, locationData or lineData. Each parser clears and
 * refills entry and label lists held by the activity, then passes them to a chart builder; the
 * checkboxes redraw the line chart from the stored lists without a new request.
 */
package com.talbetix.smdd.b_client.ui.subject_sales

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Matrix
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.StatisticsDataModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.utils.*
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.LargeValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.ColorTemplate
import java.util.Collections

class SubjectSalesActivity : BaseVMActivity<SubjectSalesViewModel>(), CompoundButton.OnCheckedChangeListener {

    /**
     * Span of the current range, end minus start. It is set before each request so that lineData,
     * which runs when the result arrives, can compare it with OneDayTime and pick time-of-day or
     * day labels.
     */
    private var duration: Long = 0

    /**
     * Slice colors for the education pie. Slices take colors by position, so the five colors match
     * the five education categories in the order they arrive.
     */
    private val educationColors: ArrayList<Int> =arrayListOf(
            Color.parseColor("#516B91"),
            Color.parseColor("#58C4E6"),
            Color.parseColor("#EDAFDA"),
            Color.parseColor("#93B6E3"),
            Color.parseColor("#A5E7F0")
    )

    /**
     * Two colors for the two-slice pie built from chart2y (mobile and PC players).
     */
    private val platformColors: ArrayList<Int> =arrayListOf(
        Color.parseColor("#58C4E6"),
        Color.parseColor("#516B91")
    )

    /**
     * Two colors for the gender pie. It has the same values as platformColors but is a separate
     * list.
     */
    private val genderColors: ArrayList<Int> =arrayListOf(
        Color.parseColor("#58C4E6"),
        Color.parseColor("#516B91")
    )

    /**
     * Set in initView from the intent extra. The !! there throws if the activity was started
     * without the extra, so launch it through intentFor.
     */
    private lateinit var subjectId: String

    /**
     * Visibility flags for the six line series, one per checkbox. All start true. showLine passes
     * an empty list in place of any series whose flag is false.
     */
    private var showPlay = true
    private var showBought = true
    private var showCollection = true
    private var showShare = true
    private var showComment = true
    private var showNote = true

    /**
     * Entry lists reused across refreshes. Each parser clears and refills its list before passing
     * it to a chart builder.
     */
    var subjectValues = ArrayList<BarEntry>()
    var platformVisitValues = ArrayList<BarEntry>()
    var platformPayValues = ArrayList<BarEntry>()
    var provinceValues = ArrayList<BarEntry>()

    companion object {
        // Stores the id under the same "subjectId" key that initView reads back.
        fun intentFor(context: Context,subjectId:String) = Intent(context, SubjectSalesActivity::class.java).apply {
            putExtra("subjectId", subjectId)
        }
    }

    override fun providerVMClass(): Class<SubjectSalesViewModel> = SubjectSalesViewModel::class.java

    override fun initView() {
        subjectId = intent.getStringExtra("subjectId")!!

        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.user_data)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<RadioButton>(R.id.subject_sales_one).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.subject_sales_two).setOnCheckedChangeListener(this)
        findViewById<RadioButton>(R.id.subject_sales_three).setOnCheckedChangeListener(this)

        // The default range matches the first radio button: yesterday to today. As in
        // onCheckedChanged, duration is set before the request.
        duration = todayDateTime - yesterdayDateTime
        mViewModel.salesData(subjectId, yesterdayDateTime, todayDateTime)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checking one radio button also fires this listener with false for the button being
        // unchecked. Ignoring the false calls keeps it to one request per switch.
        if (isChecked) {
            // Each branch sets duration and starts the request from the same start value, so the
            // label format in lineData matches the range that was requested.
            when (buttonView?.id) {
                R.id.subject_sales_one -> {
                    duration = todayDateTime - yesterdayDateTime
                    mViewModel.salesData(subjectId, yesterdayDateTime, todayDateTime)
                }
                R.id.subject_sales_two -> {
                    duration = todayDateTime - sevenDayAgoDateTime
                    mViewModel.salesData(subjectId, sevenDayAgoDateTime, todayDateTime)
                }
                R.id.subject_sales_three -> {
                    duration = todayDateTime - thirtyDayAgoDateTime
                    mViewModel.salesData(subjectId, thirtyDayAgoDateTime, todayDateTime)
                }
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        // Parts of the state that are null are skipped, so the matching chart keeps what it last
        // showed.
        mViewModel.subjectSalesUiState.observe(this, Observer {
            it.subjectData?.apply {
                subjectData(this)
            }
            it.purchaserData?.apply {
                purchaserData(this)
            }
            it.locationData?.apply {
                locationData(this)
            }
            it.subjectLineData?.apply {
                lineData(this)
            }

        })
    }

    /**
     * Builds the summary bar chart. Each item's table value, or 0 when it is null, becomes the
     * bar's x, and _value becomes its height. Labels are added in item order, and setChart's
     * formatter picks the label at index x modulo the label count. Example: items with table 0, 1
     * and 2 get labels 0, 1 and 2; an item with table 5 among three labels would show label 5 % 3
     * = 2.
     */
    private fun subjectData(list: List<StatisticsDataModel>) {
        CHART_1_ITEMS.clear()
        subjectValues.clear()
        for (i in list.indices) {
            val data = list[i]
            subjectValues.add(BarEntry(data.table?.toFloat() ?: 0f, data._value.toFloat()))
            // An unknown _field adds an empty label, so the label list stays as long as the entry
            // list.
            CHART_1_ITEMS.add(
                when (data._field) {
                    "collection" -> getString(R.string.collected_num)
                    "buy" -> getString(R.string.brought_num)
                    "play" -> getString(R.string.play_num)
                    "share" -> getString(R.string.share_num)
                    "comment" -> getString(R.string.comment_num)
                    "note" -> getString(R.string.note_num)
                    else -> ""
                }
            )
        }
        // Hidden when there is no data. setChart also returns at once on an empty label list,
        // which leaves the old chart content behind the hidden view.
        findViewById<BarChart>(R.id.chart1).visibility = if (subjectValues.size > 0) View.VISIBLE else View.GONE
        setChart(findViewById(R.id.chart1), CHART_1_ITEMS, subjectValues, 60, false)
    }

    /**
     * Sorts purchaser statistics by substring of _field. Fields containing "android", "iOS" or
     * "web" feed the grouped visitor/payer bar chart, and the remaining known names feed three pie
     * charts. Example: "androidVisitor", "androidPayer" and "iOSVisitor" give labels [Android,
     * iOS], visitor values for android and iOS, and a payer value for android only.
     */
    private fun purchaserData(data: List<StatisticsDataModel>) {
        CHART_5_ITEMS.clear()
        platformVisitValues.clear()
        platformPayValues.clear()
        val chart4y: ArrayList<PieEntry> = ArrayList()
        val chart2y: ArrayList<PieEntry> = ArrayList()
        val chart3y: ArrayList<PieEntry> = ArrayList()

        for (i in data.indices) {
            val item: StatisticsDataModel = data[i]
            item.apply {
                // Items whose _field is null are skipped entirely.
                _field?.apply {

                    // Matching is case-sensitive: "android" is lowercase while "iOS", "Payer" and
                    // "Visitor" are mixed case. Each platform label is added once, when it is
                    // first seen, so labels follow first-seen order.
                    if (contains("android")) {
                        if (!CHART_5_ITEMS.contains("Android"))
                            CHART_5_ITEMS.add("Android")
                        if (contains("Payer")) {
                            // Every bar gets x 0. setChart2's groupBars later places entries by
                            // their index, so the n-th payer entry and the n-th visitor entry
                            // share group n.
                            platformPayValues.add(BarEntry(0.0F, _value.toFloat()))
                        } else if (contains("Visitor")) {
                            platformVisitValues.add(BarEntry(0.0F, _value.toFloat()))
                        }

                    } else if (contains("iOS")) {
                        if (!CHART_5_ITEMS.contains("iOS"))
                            CHART_5_ITEMS.add("iOS")
                        if (contains("Payer")) {
                            platformPayValues.add(BarEntry(0.0F, _value.toFloat()))
                        } else if (contains("Visitor")) {
                            platformVisitValues.add(BarEntry(0.0F, _value.toFloat()))
                        }
                    } else if (contains("web") && !contains("Player")) {
                        if (!CHART_5_ITEMS.contains("Web"))
                            CHART_5_ITEMS.add("Web")
                        if (contains("Payer")) {
                            platformPayValues.add(BarEntry(0.0F, _value.toFloat()))
                        } else if (contains("Visitor")) {
                            platformVisitValues.add(BarEntry(0.0F, _value.toFloat()))
                        }
                    } else {
                        // Only these exact names are used, and any other field is dropped. Slices
                        // keep their arrival order, which decides each slice's color.
                        when (this) {
                            "bachelorBuyer", "masterBuyer", "doctorBuyer", "specialistBuyer", "middleBuyer" -> chart4y.add(
                                PieEntry(
                                    _value.toFloat(), when (this) {
                                        "bachelorBuyer" -> getString(R.string.bachelor)
                                        "masterBuyer" -> getString(R.string.master)
                                        "doctorBuyer" -> getString(R.string.doctor)
                                        "specialistBuyer" -> getString(R.string.specialist)
                                        "middleBuyer" -> getString(R.string.middle)
                                        else -> ""
                                    }
                                )
                            )
                            "femaleBuyer", "maleBuyer" -> chart3y.add(
                                PieEntry(
                                    _value.toFloat(), when (this) {
                                        "femaleBuyer" -> getString(R.string.female)
                                        "maleBuyer" -> getString(R.string.male)
                                        else -> ""
                                    }
                                )
                            )
                            "mobilePlayer", "webPlayer" -> chart2y.add(
                                PieEntry(
                                    _value.toFloat(), when (this) {
                                        "mobilePlayer" -> getString(R.string.mobile)
                                        "webPlayer" -> getString(R.string.pc)
                                        else -> ""
                                    }
                                )
                            )
                        }
                    }
                }
            }
        }
        // All four charts are redrawn on every update. The pie charts are rebuilt even when their
        // lists are empty, while setChart2 returns early when there are no platform labels.
        setChart2(findViewById(R.id.chart5), CHART_5_ITEMS, platformVisitValues, platformPayValues)
        setPieChart(findViewById(R.id.chart4), chart4y,  educationColors)
        setPieChart(findViewById(R.id.chart2), chart2y,  platformColors)
        setPieChart(findViewById(R.id.chart3), chart3y,  genderColors)
    }

    /**
     * Builds the region bar chart with the largest value first. The sort changes the list that was
     * passed in. x is set to the sorted index, so the label at index i always belongs to bar i; a
     * null field name becomes an empty label.
     */
    private fun locationData(data: List<StatisticsDataModel>) {
        provinceValues.clear()
        CHART_7_ITEMS.clear()
        // Largest value first
        Collections.sort(data, Comparator<StatisticsDataModel> { a, b ->
            b._value - a._value
        })
        // Example: values 5, 20 and 9 sort to 20, 9 and 5, placed at x 0, 1 and 2.
        for (i in data.indices) {
            provinceValues.add(BarEntry(i.toFloat(), data[i]._value.toFloat()))
            CHART_7_ITEMS.add(data[i]._field ?: "")
        }
        findViewById<BarChart>(R.id.chart7).visibility = if (provinceValues.size > 0) View.VISIBLE else View.GONE
        // scroll is true because this chart can hold many regions: setChart zooms it horizontally
        // and turns on dragging.
        setChart(findViewById(R.id.chart7), CHART_7_ITEMS, provinceValues, 60, true)
    }

    /**
     * Label lists for the bar charts, each cleared at the start of its parser. They are declared
     * below the methods but are set up with the instance, before any lifecycle callback runs.
     */
    private val CHART_1_ITEMS = ArrayList<String>()
    private val CHART_5_ITEMS = ArrayList<String>()
    private val CHART_7_ITEMS = ArrayList<String>()

    /**
     * One series per tracked field. Each entry's x is its position within its own series.
     */
    private val lineChartPlayValues = ArrayList<Entry>()
    private val lineChartCollectionValues = ArrayList<Entry>()
    private val lineChartBoughtValues = ArrayList<Entry>()

    private val lineChartShareValues = ArrayList<Entry>()
    private val lineChartCommentValues = ArrayList<Entry>()
    private val lineChartNoteValues = ArrayList<Entry>()

    private val CHART_8_ITEMS = ArrayList<String>()

    /**
     * Splits the time series by _field into six series. Each entry's x is the size of its series
     * before it is added, so the play item numbered k from 0 lands at x = k whatever other fields
     * come between. Example: play@t1, buy@t1, play@t2 gives play entries at x 0 and 1, a buy entry
     * at x 0, and two labels taken from the play items.
     */
    private fun lineData(data: List<StatisticsDataModel>) {
        lineChartPlayValues.clear()
        lineChartCollectionValues.clear()
        lineChartBoughtValues.clear()
        lineChartShareValues.clear()
        lineChartCommentValues.clear()
        lineChartNoteValues.clear()

        CHART_8_ITEMS.clear()
        var last = ""
        for (item in data) {
            item.apply {
                _field?.apply {
                    when (this) {
                        "play" -> lineChartPlayValues.add(Entry(lineChartPlayValues.size.toFloat(), _value.toFloat()))
                        "buy" -> lineChartBoughtValues.add(Entry(lineChartBoughtValues.size.toFloat(), _value.toFloat()))
                        "collection" -> lineChartCollectionValues.add(Entry(lineChartCollectionValues.size.toFloat(), _value.toFloat()))
                        "share" -> lineChartShareValues.add(Entry(lineChartShareValues.size.toFloat(), _value.toFloat()))
                        "comment" -> lineChartCommentValues.add(Entry(lineChartCommentValues.size.toFloat(), _value.toFloat()))
                        "note" -> lineChartNoteValues.add(Entry(lineChartNoteValues.size.toFloat(), _value.toFloat()))
                    }
                    // X labels are taken from the first field's series only
                    if (last.isEmpty()) last = this
                    if (TextUtils.equals(last, this)) {
                        _stop?.apply {
                            // A range no longer than OneDayTime uses getHHmmDate, and longer
                            // ranges use getMMddDate. In both cases OneDayTime is first subtracted
                            // from the _stop value after toLong().
                            if(duration <= OneDayTime){
                                CHART_8_ITEMS.add(getHHmmDate(toLong() - OneDayTime))
                            }else{
                                CHART_8_ITEMS.add(getMMddDate(toLong() - OneDayTime))
                            }

                        }
                    }
                }
            }
        }
        // Shown only when all six series have data. INVISIBLE, unlike GONE, keeps the chart's
        // space in the layout.
        findViewById<LineChart>(R.id.line_chart).visibility =
            if (lineChartPlayValues.size > 0 &&
                lineChartCollectionValues.size > 0 &&
                lineChartBoughtValues.size > 0 &&
                lineChartShareValues.size > 0 &&
                lineChartCommentValues.size > 0 &&
                lineChartNoteValues.size > 0
            )
                View.VISIBLE
            else View.INVISIBLE
        // Redraws with animation after new data. The checkbox toggles redraw without animation.
        showLine(true)
    }

    override fun getLayoutResId(): Int = R.layout.activity_subject_sales

    /**
     * Checkbox handler: the view must be a CheckBox or the cast throws. It redraws from the stored
     * series and sends no request. The five handlers below follow the same pattern.
     */
    fun playNum(view: View) {
        showPlay = (view as CheckBox).isChecked
        showLine(false)
    }

    fun buyNum(view: View) {
        showBought = (view as CheckBox).isChecked
        showLine(false)
    }

    fun collectionNum(view: View) {
        showCollection = (view as CheckBox).isChecked
        showLine(false)
    }

    fun shareNum(view: View) {
        showShare = (view as CheckBox).isChecked
        showLine(false)
    }

    fun commentNum(view: View) {
        showComment = (view as CheckBox).isChecked
        showLine(false)
    }

    fun noteNum(view: View) {
        showNote = (view as CheckBox).isChecked
        showLine(false)
    }

    /**
     * Hidden series are passed as empty lists instead of being left out. The chart therefore
     * always gets six data sets in the same order, each with its fixed color and name.
     */
    private fun showLine(showAnim: Boolean) {
        setLineChart(
            findViewById(R.id.line_chart),
            CHART_8_ITEMS,
            if (showPlay) lineChartPlayValues else ArrayList(),
            if (showBought) lineChartBoughtValues else ArrayList(),
            if (showCollection) lineChartCollectionValues else ArrayList(),
            if (showShare) lineChartShareValues else ArrayList(),
            if (showComment) lineChartCommentValues else ArrayList(),
            if (showNote) lineChartNoteValues else ArrayList(),
            60, showAnim
        )
    }

    /**
     * Draws six line series over shared x labels. Returns early when there are no labels, which
     * leaves whatever the chart held. Otherwise clear() drops the existing data, and the axes and
     * formatter are set before data is attached.
     */
    private fun setLineChart(
        chartBar: LineChart,
        list: List<String>,
        values1: ArrayList<Entry>,
        values2: ArrayList<Entry>,
        values3: ArrayList<Entry>,
        values4: ArrayList<Entry>,
        values5: ArrayList<Entry>,
        values6: ArrayList<Entry>,
        rotation: Int,
        showAnim: Boolean
    ) {

        if (list.isEmpty())
            return
        chartBar.clear()
        // Maps an x value to a label at index x modulo the label count. With 10 or more labels,
        // only even x values get a label, which thins out a crowded axis. Example: with 30 labels,
        // x = 3 gives "" and x = 4 gives list[4]; a negative x gives "".
        val valueFormatter: ValueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return when {
                    value < 0 -> ""
                    list.size >= 10 -> if (value % 2 == 0f) list[value.toInt() % list.size] else ""
                    else -> list[value.toInt() % list.size]
                }
            }
        }

        // Touch, drag and scale are all turned off, so the line chart cannot be moved or zoomed.
        chartBar.setTouchEnabled(false)

        chartBar.dragDecelerationFrictionCoef = 0.9f
        chartBar.isDragXEnabled = false
        chartBar.isDragYEnabled = false

        chartBar.setScaleXEnabled(false)
        chartBar.setScaleYEnabled(false)
        if (showAnim) {
            chartBar.animateX(400)
        }
        val description = chartBar.description
        description.isEnabled = false

        val legend = chartBar.legend
        legend.isEnabled = false
        chartBar.setPinchZoom(false)
        chartBar.setDrawGridBackground(false)
        chartBar.isHighlightPerDragEnabled = false


        val xAxis: XAxis = chartBar.xAxis
        // Granularity 1 keeps axis labels on whole x values, which the formatter's index lookup
        // depends on.
        xAxis.granularity = 1f
        xAxis.axisMinimum = 0f
        xAxis.setDrawGridLines(false)
        xAxis.textSize = 6f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.valueFormatter = valueFormatter
        // Requests one label per label string. rotation is in degrees, and 0 keeps the default
        // angle.
        xAxis.setLabelCount(list.size)
        if (rotation != 0) xAxis.labelRotationAngle = rotation.toFloat()

        val leftAxis: YAxis = chartBar.axisLeft
        leftAxis.granularity = 1f
        leftAxis.setDrawGridLines(false)
        leftAxis.axisMinimum = 0f

        val rightAxis = chartBar.axisRight
        rightAxis.isEnabled = false

        if (chartBar.data != null &&
            chartBar.data.dataSetCount > 0
        ) {
            val set1 = chartBar.data.getDataSetByIndex(0) as LineDataSet?
            val set2 = chartBar.data.getDataSetByIndex(1) as LineDataSet?
            val set3 = chartBar.data.getDataSetByIndex(2) as LineDataSet?
            val set4 = chartBar.data.getDataSetByIndex(3) as LineDataSet?
            val set5 = chartBar.data.getDataSetByIndex(4) as LineDataSet?
            val set6 = chartBar.data.getDataSetByIndex(5) as LineDataSet?
            set1!!.values = values1
            set2!!.values = values2
            set3!!.values = values3
            set4!!.values = values4
            set5!!.values = values5
            set6!!.values = values6

            chartBar.data.notifyDataChanged()
            chartBar.notifyDataSetChanged()
            chartBar.invalidate()
        } else {

            // The order and names of the data sets must match showLine's argument order: play,
            // bought, collected, share, comment, note.
            val set1 = LineDataSet(values1, getString(R.string.play_num))
            set1.setColors(ColorTemplate.rgb("#516B91"))

            val set2 = LineDataSet(values2, getString(R.string.brought_num))
            set2.setColors(ColorTemplate.rgb("#58C4E6"))

            val set3 = LineDataSet(values3, getString(R.string.collected_num))
            set3.setColors(ColorTemplate.rgb("#EDAFDA"))

            val set4 = LineDataSet(values4, getString(R.string.share_num))
            set4.setColors(ColorTemplate.rgb("#93B6E3"))

            val set5 = LineDataSet(values5, getString(R.string.comment_num))
            set5.setColors(ColorTemplate.rgb("#A5E7F0"))

            val set6 = LineDataSet(values6, getString(R.string.note_num))
            set6.setColors(ColorTemplate.rgb("#DE6C02"))

            val dataSets: ArrayList<ILineDataSet> = ArrayList()
            dataSets.add(set1)
            dataSets.add(set2)
            dataSets.add(set3)
            dataSets.add(set4)
            dataSets.add(set5)
            dataSets.add(set6)

            val data = LineData(dataSets)
            // LargeValueFormatter shortens point values, for example 1500 to 1.5k.
            data.setValueFormatter(LargeValueFormatter())
            chartBar.data = data
            chartBar.invalidate()
        }
    }

    /**
     * Builds a single-series bar chart and returns early on an empty label list. With scroll on,
     * the viewport matrix zooms x by 1.5, so only part of the bars fit and the rest are reached by
     * dragging. With scroll off, the chart ignores touch.
     */
    fun setChart(
        chartBar: BarChart,
        list: List<String>,
        values: ArrayList<BarEntry>,
        rotation: Int,
        scroll: Boolean
    ) {
        if (list.isEmpty())
            return

        chartBar.description.isEnabled = false

        if (scroll) {
            chartBar.setTouchEnabled(true)
            chartBar.dragDecelerationFrictionCoef = 0.9f
            chartBar.isDragEnabled = true
            chartBar.setScaleEnabled(false)

            chartBar.setDrawGridBackground(false)
            chartBar.isHighlightPerDragEnabled = true
            chartBar.setPinchZoom(true)
            chartBar.setDrawBarShadow(false)
            chartBar.setDrawGridBackground(false)
            // postScale(1.5, 1) zooms only the x direction. refresh applies the matrix without
            // redrawing, and the later invalidate draws the result.
            val matrix = Matrix()
            matrix.postScale(1.5f, 1f)
            chartBar.viewPortHandler.refresh(matrix, chartBar, false)
        } else {
            chartBar.setTouchEnabled(false)
            chartBar.isDragEnabled = false
            chartBar.setScaleEnabled(false)
        }

        chartBar.animateY(400)
        val legend = chartBar.legend
        legend.isEnabled = false

        val xAxis: XAxis = chartBar.xAxis
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)
        xAxis.textSize = 6f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        if (rotation != 0) xAxis.labelRotationAngle = rotation.toFloat()

        val leftAxis: YAxis = chartBar.axisLeft
        leftAxis.valueFormatter = LargeValueFormatter()
        leftAxis.granularity = 1f
        leftAxis.setDrawGridLines(false)
        leftAxis.axisMinimum = 0f

        val rightAxis = chartBar.axisRight
        rightAxis.isEnabled = false

        chartBar.axisLeft.setDrawGridLines(false)
        val rightAxis1: YAxis = chartBar.getAxisRight()
        rightAxis1.isEnabled = false
        // The label index is x modulo the label count, so x values past the end of the list wrap
        // around instead of throwing.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return if (value >= 0) list[value.toInt() % list.size] else ""
            }
        }
        // The label count follows the number of bars, not the number of label strings.
        xAxis.setLabelCount(values.size)

        // If the chart already has a data set, only its values are replaced and the chart is
        // notified. Otherwise one data set is created.
        if (chartBar.data != null &&
            chartBar.data.dataSetCount > 0
        ) {
            val set1 = chartBar.data.getDataSetByIndex(0) as BarDataSet?

            set1!!.values = values
            chartBar.data.notifyDataChanged()
            chartBar.notifyDataSetChanged()
            chartBar.invalidate()
        } else {
            val set1 = BarDataSet(values, "Data Set")
            set1.setColors(ColorTemplate.rgb("#51445E"))

            val dataSets: ArrayList<IBarDataSet> = ArrayList()
            dataSets.add(set1)
            val barData = BarData(dataSets)
            barData.setValueFormatter(LargeValueFormatter())
            chartBar.data = barData
            // setFitBars adds half a bar width at each end of the x axis, so the first and last
            // bars are not cut off.
            chartBar.setFitBars(true)
            chartBar.invalidate()
        }
    }

    /**
     * Draws visitor and payer counts side by side for each platform. The width of one group is 2 ×
     * (barWidth + barSpace) + groupSpace = 2 × 0.25 + 0.5 = 1.0, so three groups fill x 0 to 3,
     * one per possible platform.
     */
    private fun setChart2(
        chartBar: BarChart,
        list: List<String>,
        values1: ArrayList<BarEntry>,
        values2: ArrayList<BarEntry>
    ) {
        if (list.isEmpty())
            return

        chartBar.description.isEnabled = false
        val groupSpace = 0.5f
        val barSpace = 0f
        val barWidth = 0.25f
        chartBar.setTouchEnabled(false)
        chartBar.animateY(400)
        chartBar.setPinchZoom(false)
        chartBar.setDrawBarShadow(false)
        chartBar.setDrawGridBackground(false)

        val legend = chartBar.getLegend()
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        legend.setDrawInside(false)
        legend.setTextSize(5f)

        val xAxis: XAxis = chartBar.xAxis
        xAxis.granularity = 1f
        xAxis.setCenterAxisLabels(true)
        xAxis.setDrawGridLines(false)
        xAxis.textSize = 7f
        xAxis.position = XAxis.XAxisPosition.BOTTOM

        val leftAxis: YAxis = chartBar.getAxisLeft()
        leftAxis.valueFormatter = LargeValueFormatter()
        leftAxis.setDrawGridLines(false)
        // Leaves 35 percent headroom above the tallest bar.
        leftAxis.spaceTop = 35f
        leftAxis.axisMinimum = 0f
        leftAxis.granularity = 1f

        val rightAxis: YAxis = chartBar.getAxisRight()
        rightAxis.isEnabled = false

        // The label index is the x value truncated and taken modulo the label count, so any
        // position inside group n (x from n to n + 1) shows label n.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return if (value >= 0) list[value.toInt() % list.size] else ""
            }
        }

        if (chartBar.data != null &&
            chartBar.data.dataSetCount > 0
        ) {
            // Data set 0 holds visitors and data set 1 holds payers, matching the creation order
            // below.
            val set1 = chartBar.data.getDataSetByIndex(0) as BarDataSet?
            val set2 = chartBar.data.getDataSetByIndex(1) as BarDataSet?

            set1!!.values = values1
            set2!!.values = values2
            chartBar.data.notifyDataChanged()
            chartBar.notifyDataSetChanged()
        } else {
            val set1 = BarDataSet(values1, getString(R.string.platform1))
            set1.setColors(ColorTemplate.rgb("#51445E"))

            val set2 = BarDataSet(values2, getString(R.string.platform_fee))
            set2.setColors(ColorTemplate.rgb("#F4F2F0"))


            val data = BarData(set1, set2)
            data.setValueFormatter(LargeValueFormatter())

            chartBar.data = data
        }

        // The bar width must be set before getGroupWidth and groupBars, because both use it.
        val barData = chartBar.barData
        barData.barWidth = barWidth

        val startX = 0f
        chartBar.xAxis.axisMinimum = startX
        chartBar.xAxis.axisMaximum = (startX
                + barData.getGroupWidth(
            groupSpace,
            barSpace
        ) * 3)
        // groupBars rewrites each entry's x by its index and puts the n-th entry of both sets in
        // group n, starting at startX. This is why purchaserData can add every entry at x 0.
        chartBar.groupBars(startX, groupSpace, barSpace)
        chartBar.invalidate()
    }

    /**
     * Builds a full pie with hole radius 0, labels outside the slices, and leader lines in each
     * slice's color. Unlike the bar builders, it has no empty check and replaces the chart data on
     * every call.
     */
    private fun setPieChart(pieChart: PieChart, values: List<PieEntry>,  colors: ArrayList<Int>) {
        pieChart.setTouchEnabled(true)
        pieChart.description.isEnabled = false
        pieChart.setHoleRadius(0f)
        pieChart.setTransparentCircleRadius(0f)
        pieChart.setDrawEntryLabels(true)
        pieChart.setEntryLabelColor(Color.BLACK)
        pieChart.setEntryLabelTextSize(6f)

        pieChart.legend.textSize = 5f
        pieChart.legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER

        val dataSet = PieDataSet(values, "")
        // Colors are assigned by slice index, so list order decides which category gets which
        // color.
        dataSet.colors = colors

        dataSet.valueLinePart1OffsetPercentage = 100f
        dataSet.valueLinePart1Length = 1.2f
        dataSet.valueLinePart2Length = 1f

        dataSet.xValuePosition = PieDataSet.ValuePosition.OUTSIDE_SLICE
        dataSet.isUsingSliceColorAsValueLineColor = true

        // Values of 1 or more are shown as truncated integers, so 12.7 gives "12". Smaller values
        // keep Float formatting, so 0.5 gives "0.5" and 0 gives "0.0".
        dataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                if (value >= 1) {
                    return value.toInt().toString()
                }
                return value.toString()
            }
        }

        pieChart.data = PieData(dataSet).apply {
            setDrawValues(true) //是否绘制Value
        }
        pieChart.invalidate()
    }
}
