/*
 * Edit screen for an existing catalog. The caller builds the launch intent with intentFor, and
 * initView reads the id and current name back from those extras. saveMsg sends the id and the
 * trimmed name to the view model. When the view model's success value emits, the activity shows a
 * confirmation toast and closes.
 */
package com.talbetix.smdd.b_client.ui.add_edit_catalog

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import kotlinx.android.synthetic.main.activity_add_catalog.*

/**
 * 编辑目录
 */
class EditCatalogActivity : BaseVMActivity<AddEditCatalogViewModel>() {

    private lateinit var catalogId: String

    override fun getLayoutResId() = R.layout.activity_add_catalog

    override fun providerVMClass() = AddEditCatalogViewModel::class.java

    override fun initView() {
        toolbar_title.text = getString(R.string.edit_catalog)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The !! makes the activity fail on start if either extra is missing, so it should be
        // opened through intentFor.
        catalogId = intent.getStringExtra("catalog_id")!!
        catalog_name.setText(intent.getStringExtra("catalog_name")!!)
    }

    fun saveMsg(view: View){
        // The View argument is unused, and an empty trimmed name is passed on unchecked here.
        mViewModel.editCatalog(catalogId, catalog_name.text.toString().trim())
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.success.observe(this, Observer {
            toast(getString(R.string.edit_catalog_success))
            finish()
        })
    }

    companion object {
        fun intentFor(context: Context, catalogId: String, catalogName: String): Intent {
            return Intent(context, EditCatalogActivity::class.java).apply {
                putExtra("catalog_id", catalogId)
                putExtra("catalog_name", catalogName)
            }
        }
    }
}
