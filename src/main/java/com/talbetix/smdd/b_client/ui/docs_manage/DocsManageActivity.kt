/*
 * Shows the user's documents in a list with swipe menus and loads them from DocsViewModel at start
 * and on pull-to-refresh. Tapping a row opens that document, and a delete asks for confirmation
 * first. Each docsUiState emission may carry a new list, a delete result, or both. A new list
 * replaces the adapter data and ends any running refresh. deleteDoc is set when a delete is
 * confirmed and cleared once its success has been handled, which ties each delete request to its
 * outcome.
 */
package com.talbetix.smdd.b_client.ui.docs_manage

import com.talbetix.smdd.b_client.ktx.ext.removeListed
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.DocInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import kotlinx.android.synthetic.main.activity_docs_manage.*

class DocsManageActivity : BaseVMActivity<DocsViewModel>() {

    companion object {

        fun intentFor(context: Context): Intent =
            Intent(context, DocsManageActivity::class.java)
    }

    private val docsManageAdapter by lazy { DocsManageAdapter() }

    // The document whose delete was confirmed but not yet removed from the list; null when no
    // delete is pending.
    private var deleteDoc: DocInfoModel? = null

    override fun providerVMClass(): Class<DocsViewModel> = DocsViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_docs_manage

    override fun initView() {
        toolbar_title.text = getString(R.string.docs_manage)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        docs_manage_list.layoutManager = LinearLayoutManager(this)
        docsManageAdapter.bindToRecyclerView(docs_manage_list)
        // Paging is off, so the rows change only when a docs() result replaces the whole list.
        docsManageAdapter.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            mViewModel.docs()
        }
        docsManageAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.docs_item_layout -> {
                    // The adapter registers this click only for status 0 rows, so uploading and
                    // failed documents don't open.
                    startActivity(DocActivity.intentFor(this, docsManageAdapter.data[position]))
                }
                R.id.delete_doc -> {
                    // The tapped row's menu: findViewById on the activity would give the first row's.
                    docs_manage_list.findViewHolderForAdapterPosition(position)?.itemView
                        ?.findViewById<SwipeMenuLayout>(R.id.swipe_layout)?.quickClose()
                    AlertDialog.Builder(this)
                        .setTitle(getString(R.string.delete_doc))
                        .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                        .setPositiveButton(getString(R.string.delete)) { _, _ ->
                            deleteDoc = docsManageAdapter.data[position]
                            mViewModel.deleteDoc(deleteDoc!!.docId)
                        }
                        .show()
                }
            }
        }
        docsManageAdapter.emptyView = getEmptyView()
        docsManageAdapter.setLoadMoreView(MySimpleLoadMoreView())
        // Initial load; the result arrives through docsUiState, which startObserve observes.
        mViewModel.docs()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.docsUiState.observe(this, Observer {
            it.docsInfoModel?.also { docs ->
                if (refresh_layout.state == RefreshState.Refreshing) {
                    refresh_layout.finishRefresh()
                }
                docsManageAdapter.setNewData(docs)
            }
            if (it.deleteDocSuccess == true && deleteDoc != null) {
                // The row is found by value rather than by the tapped position, since setNewData
                // may have reordered the list since the tap; a reload that no longer holds it
                // leaves nothing to remove.
                docsManageAdapter.removeListed(deleteDoc)
                // Cleared so that a later emission still holding deleteDocSuccess = true doesn't
                // remove another row.
                deleteDoc = null
            }
        })
    }
}
