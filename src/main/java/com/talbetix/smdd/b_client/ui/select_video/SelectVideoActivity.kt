/*
 * Shows a paged list of videos for one subject, lets the user check some of them, numbered in the
 * order they are checked, and submits the checked ones to a catalog. The view model loads pages,
 * and the observer appends them to the adapter. Row clicks in the adapter come back through
 * onSelected, which numbers the picks. submit hands the checked rows to the view model, and its
 * success state closes the screen. selectedIndex holds the number the next checked row will get.
 */
package com.talbetix.smdd.b_client.ui.select_video

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

class SelectVideoActivity : BaseVMActivity<SelectVideoViewModel>(), VideoSelectEventListener {
    /**
     * Stays null when the caller gave no catalog id, and is passed to addVideo as it is.
     */
    private var catalogId: String? = null
    /**
     * Set from the extras in initView, or empty when absent; every load and submit uses it.
     */
    private lateinit var subjectId: String
    override fun providerVMClass(): Class<SelectVideoViewModel> = SelectVideoViewModel::class.java

    private val selectVideoListAdapter: SelectVideoListAdapter by lazy {
        SelectVideoListAdapter(this)
    }

    /**
     * While rows are only toggled through onSelected, this equals the checked count plus one; for
     * example, two checked rows give 3.
     */
    private var selectedIndex: Int = 1//已选课的个数（因为checkbox时有序选，所以第一次咩有选择的时候可以默认为一，而不是0）


    override fun getLayoutResId(): Int {
        return R.layout.activity_seclect_video
    }

    override fun initView() {

        intent.getStringExtra("catalog_id")?.let {
            catalogId = it
        }
        subjectId = intent.getStringExtra("subject_id") ?: ""
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.select_video)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<RecyclerView>(R.id.select_video_recycler_view).layoutManager =
            LinearLayoutManager(this)
        selectVideoListAdapter.bindToRecyclerView(findViewById(R.id.select_video_recycler_view))
        // Paging: the next page arrives through selectVideoUiState and is appended there.
        selectVideoListAdapter.setOnLoadMoreListener({
            mViewModel.loadList(subjectId)
        }, findViewById(R.id.select_video_recycler_view))
        selectVideoListAdapter.setEmptyView(getEmptyView())
        selectVideoListAdapter.setLoadMoreView(MySimpleLoadMoreView())
        findViewById<SmartRefreshLayout>(R.id.select_video_refresh_layout).setOnRefreshListener {
            refreshData()
        }
        // The first load runs here, so the list fills without a pull.
        refreshData()
    }

    fun refreshData() {
        // Results are appended with addData rather than replaced, so the old rows must be cleared
        // first, and the list told, so a row still shown has no position until the new page.
        selectVideoListAdapter.data.clear()
        selectVideoListAdapter.notifyDataSetChanged()
        // Nothing is selected any more, so numbering starts again from 1.
        selectedIndex = 1
        mViewModel.refresh(subjectId)
    }

    fun submit(view: View) {
        // A value of 1 means no row is checked.
        if (selectedIndex == 1) {
            toast(getString(R.string.select_video_error))
            return
        }
        val videoList: MutableList<VideoInfoModel> = mutableListOf()
        // Collected in VideoInfoModel's own ordering (a sorted copy, so the rows shown keep their
        // positions), so videoList follows that order.
        selectVideoListAdapter.data.sorted().forEach {
            if (it.checked) {
                videoList.add(it)
            }
        }
        mViewModel.addVideo(catalogId, subjectId, videoList)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.selectVideoUiState.observe(this) {
            it.videoList?.let { list ->
                if (findViewById<SmartRefreshLayout>(R.id.select_video_refresh_layout).state == RefreshState.Refreshing) {
                    findViewById<SmartRefreshLayout>(R.id.select_video_refresh_layout).finishRefresh()
                }
                selectVideoListAdapter.addData(list)
                selectVideoListAdapter.loadMoreComplete()
                // A true loadEnd (an empty page) stops further paging.
                if (it.loadEnd == true) {
                    selectVideoListAdapter.loadMoreEnd()
                }
            }
            // Any non-null value, true or false, closes the screen.
            it.addListSuccess?.let { isSuccess ->
                finish()
            }
        }

    }
    
    override fun onSelected(position: Int) {
        // adapterPosition is -1 (RecyclerView.NO_POSITION) when the row has no current position,
        // so such clicks are dropped.
        if (position < 0) {
            return
        }
        val model = selectVideoListAdapter.data[position]

        if (model.checked) {//已选中
            model.checked = false
            // Example: with rows numbered 1, 2, 3 and selectedIndex 4, unchecking number 2 turns 3
            // into 2, sets this row to 0 and leaves selectedIndex at 3; other rows change, so the
            // whole list is redrawn.
            val currentIndex = model.index
            //排序，修改在其后面的元素
            for (tempModel in selectVideoListAdapter.data) {
                if (tempModel.index > currentIndex) {
                    tempModel.index = tempModel.index - 1
                }
            }
            model.index = 0
            //选择数减一
            --selectedIndex
            //刷新所有条目
            selectVideoListAdapter.notifyDataSetChanged()

        } else {
            //选中
            model.checked = true
            // The row takes the next number and the counter moves on; only this row's label
            // changes, so only it is redrawn.
            model.index = selectedIndex++
            //修改选择数量，动态显示
            selectVideoListAdapter.notifyItemChanged(position)
        }
    }

    companion object {
        /**
         * A null catalogId is stored as a null extra, which initView reads back as no catalog.
         */
        fun intentFor(context: Context, subjectId: String, catalogId: String? = null): Intent {
            return Intent(context, SelectVideoActivity::class.java).apply {
                putExtra("subject_id", subjectId)
                putExtra("catalog_id", catalogId)
            }

        }
    }
}
