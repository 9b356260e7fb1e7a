/*
 * Shows a month's bills in a paged list with that month's income total. The month is held in mDate
 * as "yyyy-MM" and is set either at startup or from the month picker. refresh() clears the list
 * and asks BillViewModel for the first page, and the adapter's load-more asks for the next page.
 * The billList observer appends each page it receives and ends load-more when a page comes back
 * empty. initView must set mDate before the first request.
 */
package com.talbetix.smdd.b_client.ui.bill

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

import java.text.SimpleDateFormat
import java.util.Calendar

class BillActivity: BaseVMActivity<BillViewModel>() {
    companion object {
        fun intentFor(context: Context) = Intent(context, BillActivity::class.java)
    }
    private val billAdapter by lazy { BillAdapter() }

    var mDate = ""
    val endDate = Calendar.getInstance()
    /**
     * Built on first use; the selectable range runs from January two years before the current year
     * up to the current moment.
     */
    private val timePickerView: TimePickerView by lazy {
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so 0 is January.
        startDate.set(endDate.get(Calendar.YEAR) - 2, 0, 1)
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            val  formatter = SimpleDateFormat("yyyy-MM")

            val dateFormat = SimpleDateFormat("yyyy/MM")
            findViewById<TextView>(R.id.bill_date).text = dateFormat.format(date)
            // mDate keeps the dash form used for requests, while the label shows the slash form.
            mDate = formatter.format(date)
            // A new month starts again from page one.
            refresh()

        }).setTitleText(getString(R.string.select_date_error))
            .setCancelText(getString(R.string.cancel))
            .setSubmitText(getString(R.string.confirm))
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setTitleColor(resources.getColor(R.color.colorTheme))
            .setSubmitColor(resources.getColor(R.color.colorTheme))
            .setCancelColor(resources.getColor(R.color.colorTheme))
            .setRangDate(startDate, endDate)
            .setDate(endDate)
            .build()
    }

    override fun providerVMClass() = BillViewModel::class.java

    override fun getLayoutResId() = R.layout.activity_bill

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.bill)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        findViewById<RecyclerView>(R.id.bill_list).layoutManager = LinearLayoutManager(this)
        billAdapter.bindToRecyclerView(findViewById(R.id.bill_list))
        // Each load-more uses the current mDate, and the view model moves on to the next page.
        billAdapter.setOnLoadMoreListener({ mViewModel.load(mDate) }, findViewById(R.id.bill_list))
        billAdapter.setEmptyView(getEmptyView())
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener { refresh() }
        findViewById<TextView>(R.id.bill_date).setOnClickListener { timePickerView.show() }
        //set date
        var date = ""
        date += endDate.get(Calendar.YEAR).toString()
        date += "-"

        // Calendar.MONTH is zero-based, so a value of 2 becomes 3 and is padded to "03".
        val month = endDate.get(Calendar.MONTH) + 1
        date += String.format("%02d", month)
        mDate = date
        findViewById<TextView>(R.id.bill_date).text = "${endDate.get(Calendar.YEAR)}/${String.format("%02d", month)}"
        // The first request runs only after mDate has been set above.
        mViewModel.refresh(mDate)
        billAdapter.loadMoreView = MySimpleLoadMoreView()
    }

    fun refresh(){
        // The old rows are dropped first because the observer appends pages with addData; without
        // this, the previous month's rows would stay above the new ones.
        billAdapter.data.clear()
        billAdapter.notifyDataSetChanged()
        mViewModel.refresh(mDate)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.billList.observe(this, Observer {
            // The same LiveData serves both refresh and load-more, so the pull-to-refresh spinner
            // is finished only when it is running.
            if(findViewById<SmartRefreshLayout>(R.id.refresh_layout).state == RefreshState.Refreshing){
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            }
            val income = it.total_amount
            findViewById<TextView>(R.id.bill_income).text = getString(R.string.income) + "¥" + income
            billAdapter.addData(it.bills)
            billAdapter.loadMoreComplete()
            // An empty page stops further load-more calls, while a non-empty page leaves loading
            // open.
            if (it.bills.isEmpty()) {
                billAdapter.loadMoreEnd()
            }
        })
    }
}
