/*
 * Shows a summary of subject sales and a paged list of subjects. initData asks the view model for
 * the summary, empties the adapter and requests the first page. One observer writes the summary
 * text and appends each page that arrives. A tapped row comes back through onClick and opens the
 * sales screen for that subject's id. Reselecting the tab runs initData again.
 */
package com.talbetix.smdd.b_client.ui.home_2

import android.content.Intent

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui.home.adapter.OnFragmentReselectedListener
import com.talbetix.smdd.b_client.ui.subject_sales.SubjectSalesActivity
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import kotlinx.android.synthetic.main.fragment_page_subject_data.view.*

class PageSubjectDataFragment : BaseVMFragment<PageSubjectDataViewModel>(true),
    OnFragmentReselectedListener, OnSubjectDataClick {

    // Lazy, so the adapter is built on first use, with this fragment as its row click callback.
    private val subjectDataListAdapter: SubjectDataListAdapter by lazy {
        SubjectDataListAdapter(this)
    }

    override fun providerVMClass(): Class<PageSubjectDataViewModel> {
        return PageSubjectDataViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_page_subject_data
    }

    override fun onClick(subjectInfo: SubjectInfoModel) {
        startActivity(
            SubjectSalesActivity.intentFor(
                requireContext(),
                subjectInfo.id
            )
        )
    }

    override fun initView() {
        initData()
        view!!.subject_data_list.layoutManager = LinearLayoutManager(requireContext())
        subjectDataListAdapter.bindToRecyclerView(view!!.subject_data_list)
        // Each load-more request asks the view model for the next page, and the result comes back
        // through the observer in startObserve.
        subjectDataListAdapter.setOnLoadMoreListener({
            mViewModel.loadList()
        }, view!!.subject_data_list)
        subjectDataListAdapter.setEmptyView(getEmptyView())
        subjectDataListAdapter.setLoadMoreView(MySimpleLoadMoreView())
    }

    fun initData() {
        mViewModel.getUserSubjectData()
        // Rows are cleared before the refresh because the observer only appends pages with
        // addData, so a reload would otherwise repeat the old rows.
        subjectDataListAdapter.data.clear()
        subjectDataListAdapter.notifyDataSetChanged()
        mViewModel.refreshList()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.userDataPageUiModel.observe(this, Observer {
            it.userSubjectSales?.let { it1 ->
                view!!.yesterday_bought_num_text_view.text = it1.yestoday.toString()
                view!!.all_bought_num_text_view.text = it1.total.toString()
            }

            it.userSubjectSalesList?.let { it1 ->
                if (it1.subjectList.size == 0) {
                    subjectDataListAdapter.loadMoreEnd()
                } else {
                    subjectDataListAdapter.addData(it1.subjectList)
                    // This marks the current load finished, so the next scroll to the bottom can
                    // trigger loadList again.
                    subjectDataListAdapter.loadMoreComplete()
                }
            }
        })
    }

    // Back sends the user to the launcher's home screen
    override fun onBackPressed() {
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(home)
    }

    // Reselecting the tab runs the same reset as the first load: the summary is fetched again, the
    // rows are cleared and the first page is requested.
    override fun onReselected() {
        initData()
    }
}
