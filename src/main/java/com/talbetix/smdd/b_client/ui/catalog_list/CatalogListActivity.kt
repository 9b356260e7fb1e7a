/*
 * Shows the catalogs of one subject in a list and lets the user open, add, edit or delete them.
 * The subject id comes in through the intent built by intentFor, and every reload and navigation
 * uses it. Each resume or pull-to-refresh empties the adapter and asks the view model to reload.
 * The activity observes the view model's UI state: a list fills the adapter, and a deleted catalog
 * removes its row. Row taps arrive from the adapter through the listener methods.
 */
package com.talbetix.smdd.b_client.ui.catalog_list

import com.talbetix.smdd.b_client.ktx.ext.removeListed
import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.CatalogInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.add_edit_catalog.AddCatalogActivity
import com.talbetix.smdd.b_client.ui.add_edit_catalog.EditCatalogActivity
import com.talbetix.smdd.b_client.ui.section_list.SectionListActivity
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

class CatalogListActivity : BaseVMActivity<CatalogListViewModel>(),
    CatalogListEventListener {

    /**
     * Read from the intent in initView; refreshData and every navigation use it, so they rely on
     * initView having run first.
     */
    private lateinit var subjectId: String

    private val catalogListAdapter: CatalogListAdapter by lazy {
        CatalogListAdapter(
            this
        )
    }

    /**
     * Built once and reused; each onDelete replaces the positive button, so the dialog always
     * deletes the catalog from the latest request.
     */
    private val deleteAlert: AlertDialog.Builder by lazy {
        AlertDialog.Builder(this).setTitle(getString(R.string.delete_catalog))
            .setMessage(getString(R.string.sure_delete_catalog))
            .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
    }

    companion object {
        /**
         * The "subject_id" extra key must match the key initView reads.
         */
        fun intentFor(context: Context, subjectId: String): Intent {
            val intent = Intent(context, CatalogListActivity::class.java)
            intent.putExtra("subject_id", subjectId)
            return intent
        }
    }

    override fun providerVMClass(): Class<CatalogListViewModel>? = CatalogListViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_catalog_list

    override fun initView() {
        // Throws if the activity was started without the extra, such as not through intentFor.
        subjectId = intent.getStringExtra("subject_id")!!
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.catalog)
        findViewById<TextView>(R.id.toolbar_right_btn).text = getString(R.string.add_catalog)
        findViewById<TextView>(R.id.toolbar_right_btn).setOnClickListener {
            // ignore repeated clicks within one second
            val currentTimeMillis = System.currentTimeMillis()
            // Click times are keyed by view id, or -1 when the view is null. For example, a click
            // at 10,000 ms followed by one at 10,800 ms gives 800, which is not over 1000, so the
            // second is ignored.
            if (currentTimeMillis - (viewClickMap[it?.id ?: -1] ?: 0L) > 1000) {
                startActivity(AddCatalogActivity.intentFor(this, subjectId))
                viewClickMap[it?.id ?: -1] = currentTimeMillis
            }
        }

        findViewById<RecyclerView>(R.id.catalog_list_recycler_view).layoutManager =
            LinearLayoutManager(this)
        catalogListAdapter.bindToRecyclerView(findViewById(R.id.catalog_list_recycler_view))
        catalogListAdapter.setEmptyView(getEmptyView())
        catalogListAdapter.setLoadMoreView(MySimpleLoadMoreView())
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            refreshData()
        }

    }

    /**
     * Reloading on every resume makes the list show additions and edits made on the screens this
     * activity opens.
     */
    override fun onResume() {
        super.onResume()
        refreshData()
    }

    /**
     * Clearing first keeps old rows from showing while the new request is in flight.
     */
    private fun refreshData() {
        catalogListAdapter.data.clear()
        catalogListAdapter.notifyDataSetChanged()
        mViewModel.refresh(subjectId)
    }

    override fun startObserve() {
        super.startObserve()
        // Both fields of a single UI model can be non-null, so each is checked on its own.
        mViewModel.catalogListUiState.observe(this, Observer { uiModel ->
            uiModel.catalogList?.let { model ->
                if (findViewById<SmartRefreshLayout>(R.id.refresh_layout).state == RefreshState.Refreshing) {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                }
                // Replaces the whole list; loadMoreEnd then marks that there is nothing more to
                // load.
                catalogListAdapter.setNewData(model.catalog)
                catalogListAdapter.loadMoreEnd()
            }

            // Removes the row found by indexOf against the current data instead of reloading; a
            // catalog no longer listed (the list was reloaded meanwhile) has no row to remove.
            uiModel.deleteCatalogSuccess?.let { model ->
                catalogListAdapter.removeListed(model)
            }

        })
    }

    override fun onClicked(catalog: CatalogInfoModel) {
        startActivity(SectionListActivity.intentFor(this, subjectId, catalog.id))
    }

    override fun onEdit(catalog: CatalogInfoModel) {
        // ignore repeated clicks within one second
        val currentTimeMillis = System.currentTimeMillis()
        // Uses the fixed key -1, so edit taps on any row share one one-second window, and that key
        // is also the toolbar button's fallback.
        if (currentTimeMillis - (viewClickMap[-1] ?: 0L) > 1000) {
            startActivity(EditCatalogActivity.intentFor(this, catalog.id, catalog.title))
            viewClickMap[-1] = currentTimeMillis
        }
    }

    override fun onDelete(catalog: CatalogInfoModel) {
        // The catalog is deleted only after the user confirms.
        deleteAlert.setPositiveButton(getString(R.string.delete)) { _, _ ->
            mViewModel.deleteCatalog(catalog)
        }.show()

    }

}
