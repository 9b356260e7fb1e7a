/*
 * Shows one document's pages as a vertical list of images, titled with the document name. The
 * document arrives as a serializable extra. Its id drives a load through the view model at start
 * and again on pull-to-refresh. Each result that carries data replaces the adapter's list and ends
 * any running refresh.
 */
package com.talbetix.smdd.b_client.ui.docs_manage

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.DocInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

class DocActivity : BaseVMActivity<DocsViewModel>() {

    companion object {
        /**
         * Use this to start the screen: initView reads the same key and casts it to DocInfoModel,
         * so a launch without the extra throws.
         */
        fun intentFor(context: Context, docInfo: DocInfoModel): Intent =
                Intent(context, DocActivity::class.java).apply {
                    putExtra("docInfo", docInfo)
                }
    }

    override fun providerVMClass() = DocsViewModel::class.java

    override fun getLayoutResId() = R.layout.activity_doc

    private val docAdapter by lazy {
        DocAdapter()
    }

    private lateinit var docInfo: DocInfoModel

    override fun initView() {
        docInfo = intent.getSerializableExtra("docInfo") as DocInfoModel
        findViewById<TextView>(R.id.toolbar_title).text = docInfo.name
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }

        docAdapter.bindToRecyclerView(findViewById(R.id.docs_list))
        findViewById<RecyclerView>(R.id.docs_list).layoutManager = LinearLayoutManager(this)

        // Loads once at start; the refresh listener below repeats the same request for the same
        // docId.
        mViewModel.doc(docInfo.docId)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener {
                mViewModel.doc(docInfo.docId)
            }
        }

        // Shown whenever the list has no pages, including before the first result arrives.
        docAdapter.emptyView = getEmptyView()
        docAdapter.setLoadMoreView(MySimpleLoadMoreView())
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.docsUiState.observe(this, Observer {
            // States without a docInfoModel are ignored, so a running refresh stays open until a
            // state with data arrives.
            it.docInfoModel?.run {
                if (findViewById<SmartRefreshLayout>(R.id.refresh_layout).state == RefreshState.Refreshing) {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                }
                docAdapter.setNewData(page)
            }
        })
    }

}
