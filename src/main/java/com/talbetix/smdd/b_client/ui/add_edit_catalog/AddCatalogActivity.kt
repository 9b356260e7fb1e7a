/*
 * Screen for adding a catalog under one subject. intentFor stores the subject id, initView reads
 * it back, and saveMsg sends the trimmed name to AddEditCatalogViewModel.addCatalog. When the
 * success LiveData fires, the screen shows a toast and closes.
 */
package com.talbetix.smdd.b_client.ui.add_edit_catalog

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity

class AddCatalogActivity: BaseVMActivity<AddEditCatalogViewModel>() {

    override fun providerVMClass(): Class<AddEditCatalogViewModel>? = AddEditCatalogViewModel::class.java

    private lateinit var subjectId: String

    override fun initView() {
        // The "subject_id" key must match the one intentFor writes; the !! throws if the activity
        // starts without that extra.
        subjectId = intent.getStringExtra("subject_id")!!
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.add_catalog)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_add_catalog

    override fun startObserve() {
        super.startObserve()
        mViewModel.success.observe(this){
            toast(getString(R.string.add_catalog_success))
            finish()
        }
    }

    fun saveMsg(view: View) {
        // Trimming turns a whitespace-only name into an empty one, so the view model's
        // isNullOrEmpty check rejects it.
        mViewModel.addCatalog(subjectId, findViewById<EditText>(R.id.catalog_name).text.toString().trim())
    }

    companion object{

        /**
         * Builds the intent this activity expects, carrying the subject id that initView requires.
         */
        fun intentFor(context: Context, subjectId: String) =
            Intent(context, AddCatalogActivity::class.java).apply {
                this.putExtra("subject_id", subjectId)
            }

    }
}
