/*
 * Shows a subject's playlist in one RecyclerView, picking a grouped or a flat adapter from catalog
 * data in the activity-scoped SubjectInfoViewModel. Clicks from either adapter return through
 * onVideoClick, which highlights the section locally and posts it to that view model, while
 * nextSection carries a highlight back into both adapters.
 */
package com.talbetix.smdd.b_client.ui.subject_info.ui.catalog

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SectionInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.subject_info.SubjectInfoViewModel
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView

class CatalogFragment :BaseVMFragment<CatalogViewModel>(), OnVideoSelect {
    companion object {
        fun newInstance(): CatalogFragment {
            return CatalogFragment()
        }
    }

    /**
     * Scoped to the activity, so this fragment shares one instance with anything else that fetches
     * it from that activity.
     */
    private val subjectInfoViewModel by lazy {
        ViewModelProviders.of(requireActivity(), ViewModelFactory()).get(
            SubjectInfoViewModel::class.java
        )
    }

    private val catalogListAdapter by lazy {
        CatalogListAdapter(this)
    }
    private val sectionListAdapter by lazy {
        SectionListAdapter(this)
    }

    override fun getLayoutResId() = R.layout.catalog_fragment

    override fun providerVMClass(): Class<CatalogViewModel>? =
        CatalogViewModel::class.java

    override fun initView() {
        val playList = requireView().findViewById<RecyclerView>(R.id.play_list)
        val manager = LinearLayoutManager(requireContext())
        // The adapters attach to play_list only when catalog data arrives, but its layout manager
        // is set once here.
        playList.layoutManager = manager
    }

    override fun startObserve() {
        super.startObserve()
        subjectInfoViewModel.catalogListModel.observe(this, Observer {
            // 0: sections grouped by catalog, 1: flat section list
            when (it.catalogType) {
                0 -> {
                    val playList = requireView().findViewById<RecyclerView>(R.id.play_list)
                    // bindToRecyclerView comes first because setEmptyView with a layout id
                    // inflates into the bound RecyclerView; whichever branch ran last owns
                    // play_list.
                    catalogListAdapter.bindToRecyclerView(playList)
                    catalogListAdapter.setNewData(it.catalog)
                    catalogListAdapter.setEmptyView(R.layout.no_data_layout)
                    catalogListAdapter.setLoadMoreView(MySimpleLoadMoreView())
                }
                1 -> {
                    val playList = requireView().findViewById<RecyclerView>(R.id.play_list)
                    sectionListAdapter.bindToRecyclerView(playList)
                    sectionListAdapter.setNewData(it.sections)
                    sectionListAdapter.setEmptyView(R.layout.no_data_layout)
                    sectionListAdapter.setLoadMoreView(MySimpleLoadMoreView())
                }
            }
        })
        // Both adapters take the value, even the unbound one, and each setter redraws its rows.
        subjectInfoViewModel.nextSection.observe(this, Observer {
            catalogListAdapter.currentSection = it
            sectionListAdapter.currentSection = it
        })
    }

    override fun onVideoClick(sectionInfo: SectionInfoModel) {
        catalogListAdapter.currentSection = sectionInfo
        sectionListAdapter.currentSection = sectionInfo
        // Set locally first so the highlight changes at once; postValue reaches observers later,
        // on the main thread.
        subjectInfoViewModel.currentSection.postValue(sectionInfo)
    }
}
