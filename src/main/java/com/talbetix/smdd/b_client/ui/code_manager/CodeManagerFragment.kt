/*
 * Shows a paged list of share codes of one type and lets the user pick codes and copy them to the
 * clipboard as one message. initView reads the list type from the arguments, wires up the list,
 * click handlers and pull-to-refresh, then asks the view model for the first page. startObserve
 * appends each page that arrives in uiState to the adapter. Selection mode follows an
 * activity-scoped flag, so every fragment of this activity that observes it toggles together
 * through showSelected.
 */
package com.talbetix.smdd.b_client.ui.code_manager

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.ShareCodeModel
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.utils.ClipBoardUtil
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Bundle key under which newInstance stores the list type and initView reads it back.
 */
const val CODE_MANAGER_TYPE = "CODE_MANAGER_TYPE"
/**
 * List type values passed to the view model's loadMore and refresh; CODE_LIST_ALL also matches the
 * default when no argument is set.
 */
const val CODE_LIST_ALL = 0
const val CODE_LIST_UNUSE = 1
const val CODE_LIST_USED = 2
const val CODE_LIST_INVALID = 3

class CodeManagerFragment : BaseVMFragment<CodeManagerViewModel>() {

    /**
     * Scoped to the activity rather than to this fragment, so all fragments of the same activity
     * share one bulkCopy flag.
     */
    val shareManagerViewModel by lazy {
        ViewModelProviders.of(requireActivity(), ViewModelFactory()).get(ShareManagerViewModel::class.java)
    }

    var shareManagerAdapter = ShareManagerAdapter()
    /**
     * Overwritten from the arguments in initView before any load request is sent.
     */
    var mListType = CODE_LIST_ALL

    companion object {
        /**
         * Keeps the type in the arguments bundle rather than a constructor parameter, so it
         * survives fragment recreation.
         */
        fun newInstance(type: Int): CodeManagerFragment {
            val fragment = CodeManagerFragment()
            val args = Bundle()
            args.putInt(CODE_MANAGER_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.code_manager_fragment
    }

    override fun providerVMClass(): Class<CodeManagerViewModel> {
        return CodeManagerViewModel::class.java
    }

    override fun initView() {
        // Bundle.getInt returns 0 for a missing key, which equals CODE_LIST_ALL.
        arguments?.run {
            mListType = this.getInt(CODE_MANAGER_TYPE)
        }

        (requireView().findViewById(R.id.share_code_list) as RecyclerView).run {
            layoutManager = LinearLayoutManager(activity)
        }

        shareManagerAdapter.setOnLoadMoreListener {
            mViewModel.loadMore(mListType)
        }

        (requireView().findViewById(R.id.selected_all) as CheckBox).run {
            setOnClickListener { view ->
                val currentTimeMillis = System.currentTimeMillis()
                val viewId = view?.id ?: -1
                val lastClick = viewClickMap.get(viewId)

                // Ignore repeated clicks within 100 ms
                if (currentTimeMillis - (lastClick ?: 0L) > 100L) {
                    // If any item is unchecked, check them all; otherwise uncheck them all. With 2
                    // of 3 checked, all is true; with 3 of 3, it is false; with an empty list, 0 <
                    // 0 is false, so nothing is checked.
                    var all = getCheckedCount() < shareManagerAdapter.data.size

                    shareManagerAdapter.data.forEach {
                        it.checked = all
                    }

                    (requireView().findViewById(R.id.selected_all) as CheckBox).run {
                        isChecked = all
                    }

                    shareManagerAdapter.notifyDataSetChanged()

                    viewClickMap.put(viewId, currentTimeMillis)
                }
            }
        }

        (requireView().findViewById(R.id.copy_codes) as Button).run {
            setOnClickListener { view ->
                val currentTimeMillis = System.currentTimeMillis()
                val viewId = view?.id ?: -1
                val lastClick = viewClickMap.get(viewId)

                // Ignore repeated clicks within 1000 ms
                if (currentTimeMillis - (lastClick ?: 0L) > 1000L) {
                    val checkedCodes = StringBuilder()

                    shareManagerAdapter.data.forEach {
                        if (it.checked) {
                            // Each checked code is wrapped in ₴ marks on its own line, so codes A
                            // and B give "₴A₴\n₴B₴\n" between the two message strings.
                            checkedCodes.append("₴${it.code}₴" + '\n')
                        }
                    }

                    // An empty builder means no item was checked, so nothing is copied and
                    // selection mode stays on.
                    if (checkedCodes.isEmpty()) {
                        toast(getString(R.string.unselected_code))
                    } else {
                        var shareText =
                            getString(R.string.share_codes_msg1) + "$checkedCodes" + getString(R.string.share_codes_msg2)

                        this@CodeManagerFragment.context?.let {
                            ClipBoardUtil.copy(it, shareText)
                        }

                        // Turns selection mode off after copying (in every tab), clearing checks and the count.
                        shareManagerViewModel.bulkCopy.value = false
                    }

                    viewClickMap.put(viewId, currentTimeMillis)
                }
            }
        }

        shareManagerAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.share_code_list))
        shareManagerAdapter.setEmptyView(R.layout.no_data_layout)
        shareManagerAdapter.setLoadMoreView(MySimpleLoadMoreView())

        (requireView().findViewById(R.id.code_manager_refresh_layout) as SmartRefreshLayout).run {
            setOnRefreshListener {
                // Items are cleared before refreshing because the uiState observer only appends.
                shareManagerAdapter.data.clear()
                shareManagerAdapter.notifyDataSetChanged()
                mViewModel.refresh(mListType)
            }
        }

        // Requests the first page; later pages are requested by the load-more listener set above.
        mViewModel.loadMore(mListType)
    }

    override fun startObserve() {
        super.startObserve()

        mViewModel.uiState.observe(this, Observer {
            var noMore = false
            var addList = ArrayList<ShareCodeModel>()

            // A null codeList is ignored entirely; an empty one marks the end of the data and
            // stops further load-more requests.
            it.codeList?.run {
                if (this.isNullOrEmpty()) {
                    noMore = true
                }

                this.forEach { shareCode ->
                    addList.add(shareCode)
                }

                requireView().findViewById<SmartRefreshLayout>(R.id.code_manager_refresh_layout).finishRefresh()
                shareManagerAdapter.addData(addList)
                shareManagerAdapter.loadMoreComplete()
            }

            if (noMore) {
                shareManagerAdapter.loadMoreEnd()
            }
        })

        shareManagerAdapter.countChange.observe(this, Observer {
            var count = getCheckedCount()

            // Only unchecks the select-all box when some item is unchecked; this observer never
            // sets it to checked.
            if (count < shareManagerAdapter.data.size) {
                (requireView().findViewById(R.id.selected_all) as CheckBox).run {
                    isChecked = false
                }
            }

            (requireView().findViewById(R.id.code_count) as TextView).run {
                text = "${getString(R.string.count)} $count${getString(R.string.strip)}"
            }
        })

        // bulkCopy holds whether selection mode is on; each tab follows it.
        shareManagerViewModel.bulkCopy.observe(this, Observer {
            // showSelected flips the state, so the guard calls it only when the adapter differs
            // from the shared flag, and repeated equal values cause no toggle.
            if (shareManagerAdapter.isSelected != it) showSelected()
        })
    }

    /**
     * Counts by scanning every loaded item, so each call is one full pass over the adapter data.
     */
    private fun getCheckedCount(): Int {
        var count = 0

        shareManagerAdapter.data.forEach {
            if (it.checked) {
                count++
            }
        }

        return count
    }

    /**
     * Toggles both the adapter's selection mode and the copy bar; the bar's visibility picks the
     * branch, so the two must stay in step.
     */
    fun showSelected() {
        shareManagerAdapter.run {
            isSelected = !isSelected
        }

        shareManagerAdapter.notifyDataSetChanged()

        (requireView().findViewById(R.id.copy_codes_layout) as RelativeLayout).run {
            // When the bar is visible, this call leaves selection mode: checks are cleared and the
            // count label reset, so re-entering starts from zero.
            if (this.visibility == View.VISIBLE) {
                shareManagerAdapter.data.forEach {
                    if (it.checked) {
                        it.checked = false
                    }
                }

                (requireView().findViewById(R.id.code_count) as TextView).run {
                    text = getString(R.string.count) + " " + "0" + " " + getString(R.string.strip)
                }

                (requireView().findViewById(R.id.copy_codes_layout) as RelativeLayout).run {
                    visibility = View.GONE
                }
            } else {
                (requireView().findViewById(R.id.copy_codes_layout) as RelativeLayout).run {
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
