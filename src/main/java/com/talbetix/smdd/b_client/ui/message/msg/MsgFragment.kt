/*
 * Hosts a paged list of messages. The first load and each pull-to-refresh empty the adapter and
 * ask the view model for page 1, and scrolling to the end asks for the next page. Every list the
 * view model posts is appended to the rows, and an empty list ends paging.
 */
package com.talbetix.smdd.b_client.ui.message.msg

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class MsgFragment : BaseVMFragment<MsgViewModel>() {

    companion object {
        fun newInstance() = MsgFragment()
    }

    /**
     * The adapter is created once per fragment with type 0, so opened messages show the news
     * label.
     */
    private val msgAdapter: MsgAdapter by lazy { MsgAdapter(0) }

    private fun initData() {
        // The observer only appends, so the old rows must be cleared first. Otherwise page 1 would
        // land after the pages already shown.
        msgAdapter.data.clear()
        msgAdapter.notifyDataSetChanged()
        mViewModel.refresh()
    }

    override fun startObserve() {
        super.startObserve()
        // With pages of 10, page 1 and then page 2 give 20 rows. Each result also stops the
        // refresh indicator, even when it came from load-more.
        mViewModel.mNotifiesLiveData.observe(this, Observer { list ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh()
            msgAdapter.addData(list)
            msgAdapter.loadMoreComplete()
            // An empty page tells the adapter no more pages exist, so it stops calling loadMore.
            if (list.isEmpty()) msgAdapter.loadMoreEnd()
        })
    }

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                .setOnRefreshListener {
                    initData()
                }

        requireView().findViewById<RecyclerView>(R.id.msg_list_recycler_view).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        msgAdapter.bindToRecyclerView(requireView().findViewById(R.id.msg_list_recycler_view))
        msgAdapter.setEmptyView(getEmptyView())
        msgAdapter.setLoadMoreView(MySimpleLoadMoreView())
        // Each load-more request goes to the view model, which fetches whatever page pageNo holds.
        msgAdapter.setOnLoadMoreListener(
                { mViewModel.loadMore() },
                requireView().findViewById(R.id.msg_list_recycler_view)
        )
        // Starts the first load as soon as the views are set up.
        initData()
    }

    override fun providerVMClass(): Class<MsgViewModel>? = MsgViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.msg_fragment
}
