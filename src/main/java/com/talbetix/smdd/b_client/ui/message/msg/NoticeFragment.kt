/*
 * Shows notices as a paged list with pull-to-refresh. initView binds the adapter, sends load-more
 * to the view model's loadMore and refresh to initData, then loads the first page. Each page the
 * view model posts is appended to the list, and an empty page ends further loading.
 */
package com.talbetix.smdd.b_client.ui.message.msg

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import kotlinx.android.synthetic.main.notice_fragment.*

class NoticeFragment : BaseVMFragment<NoticeViewModel>(){
    companion object {
        fun newInstance() = NoticeFragment()
    }

    override fun providerVMClass(): Class<NoticeViewModel>?  = NoticeViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.notice_fragment

    private val msgAdapter by lazy { MsgAdapter(1) }

    private fun initData() {
        // The observer only appends pages, so the old rows must be dropped here before refreshing
        // or they would appear twice.
        msgAdapter.data.clear()
        msgAdapter.notifyDataSetChanged()
        mViewModel.refresh()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.mNotifiesLiveData.observe(this, Observer {
            refresh_layout.finishRefresh()
            msgAdapter.addData(it)
            msgAdapter.loadMoreComplete()
            // An empty page is taken to mean there is no more data.
            if (it.isEmpty()) msgAdapter.loadMoreEnd()
        })
    }

    override fun initView() {
        notice_list_recycler_view.layoutManager = LinearLayoutManager(activity)
        msgAdapter.bindToRecyclerView(notice_list_recycler_view)
        msgAdapter.setOnLoadMoreListener({ mViewModel.loadMore() }, notice_list_recycler_view)
        msgAdapter.setEmptyView(getEmptyView())
        msgAdapter.setLoadMoreView(MySimpleLoadMoreView())
        refresh_layout.setOnRefreshListener { initData() }
        initData()
    }

}
