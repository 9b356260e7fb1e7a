/*
 * Shows the sections of one subject, optionally narrowed to a catalog, in a pull-to-refresh list
 * and routes row actions to the view model. The subject and catalog ids arrive as intent extras.
 * They are read in initView and feed both the list request and the add-video screen. Each resume
 * and each pull clears the rows and asks the view model again. The one observed UI state then
 * fills the list, removes a deleted row or shows an edit toast.
 */
package com.talbetix.smdd.b_client.ui.section_list

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.select_video.SelectVideoActivity
import com.talbetix.smdd.b_client.utils.LogKt
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_section_list.*

class SectionListActivity : BaseVMActivity<SectionListViewModel>(),SectionEventListener {

    private var catalogId:String? = null
    private lateinit var subjectId:String
    private val sectionListAdapter: SectionListAdapter by lazy {
        SectionListAdapter(this)
    }

    companion object{
        /**
         * The extra keys here must match the ones read in initView, and a null catalogId is stored
         * as a null extra.
         */
        fun intentFor(context: Context, subjectId:String,catalogId:String? = null):Intent{
            return Intent(context,SectionListActivity::class.java).apply {
                putExtra("subject_id",subjectId)
                putExtra("catalog_id", catalogId)
            }
        }
    }

    override fun providerVMClass(): Class<SectionListViewModel>? {
        return SectionListViewModel::class.java
    }


    override fun initView() {
        catalogId = intent.getStringExtra("catalog_id")
        // subjectId is lateinit, so a missing extra falls back to an empty string rather than
        // leaving the field unset.
        subjectId = intent.getStringExtra("subject_id") ?:""
        toolbar_title.text = getString(R.string.video)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar_right_btn.text = getString(R.string.add)
        // Ignore repeated taps within one second
        toolbar_right_btn.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            val id = it?.id ?: -1
            // A view with no id uses key -1. Example: after an accepted tap at 4000 ms, a tap at
            // 4800 gives 800, which is not over 1000, so it is dropped. The map is updated only on
            // accepted taps, so a tap at 5100 opens the screen.
            if (currentTimeMillis - (viewClickMap[id]?: 0L) > 1000){
                startActivity(SelectVideoActivity.intentFor(this,subjectId,catalogId))
                viewClickMap[id] = currentTimeMillis
            }
        }

        section_list_recycler_view.layoutManager = LinearLayoutManager(this)
        sectionListAdapter.bindToRecyclerView(section_list_recycler_view)
        sectionListAdapter.setEmptyView(getEmptyView())
        sectionListAdapter.setLoadMoreView(MySimpleLoadMoreView())

        section_list_refresh_layout.setOnRefreshListener{
            refreshData()
        }
        // Load-more stays off, and each reply replaces the whole list through setNewData.
        sectionListAdapter.setEnableLoadMore(false)

    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from the add screen, so the list is
        // fetched again each time.
        refreshData()
    }

    private fun refreshData() {
        // This clears the backing list directly, and the next sectionList reply fills it again
        // through setNewData.
        sectionListAdapter.data.clear()
        mViewModel.sectionList(subjectId,catalogId)
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.sectionListUiState.observe(this, Observer {
            it.sectionList?.apply {
                // The pull spinner is finished here only when a list arrives, so a reply without a
                // list does not end the refresh in this observer.
                if(section_list_refresh_layout.state == RefreshState.Refreshing){
                    section_list_refresh_layout.finishRefresh()
                }
                sectionListAdapter.setNewData(this)
            }

            // The deleted row is found with indexOf, which depends on SectionInfoModel equality.
            // It is removed from the adapter without a new fetch.
            it.deleteSection?.apply {
                LogKt.Log_e(name + sectionListAdapter.data.indexOf(this))
                sectionListAdapter.remove(sectionListAdapter.data.indexOf(this))
            }
            it.editSuccess?.apply {
                toast(getString(R.string.edit_success))
            }
        })
    }


    // The builder is built lazily once and reused for every delete, and each show creates a new
    // dialog from it.
    private val deleteAlert by lazy {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.delete_video))
            .setMessage(getString(R.string.sure_delete_video))
            .setNegativeButton(getString(R.string.cancel)){ _, _ ->
            }
    }
    override fun onDelete(section: SectionInfoModel) {
        // Setting the positive button again replaces the previous listener, so confirming deletes
        // only the section from this call.
        deleteAlert.setPositiveButton(getString(R.string.delete)){ _, _ ->
            mViewModel.deleteSection(section)
        }.show()
    }

    override fun onEdit(section: SectionInfoModel) {
        mViewModel.editSection(section)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_section_list
    }
}
