/*
 * Shows a two-column catalog picker and returns the chosen path to its caller as an activity
 * result. The view model's tree fills the first list. Picking a first-level entry records its id
 * and loads that entry's children into the second list, whose adapter reports third-level taps
 * through onCatalogClick. That callback joins the stored first-level id with the tapped ids and
 * finishes with RESULT_OK.
 */
package com.talbetix.smdd.b_client.ui.classify

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.SubjectClassifyCatalogModel
import com.talbetix.smdd.b_client.data.model.SubjectClassifyModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.utils.LogKt
import kotlinx.android.synthetic.main.activity_subject_classify.*

class SubjectClassifyActivity : BaseVMActivity<SubjectClassifyViewModel>() {

    private val subjectClassifyFirstAdapter by lazy { SubjectClassifyFirstAdapter() }
    // Lazy creation is needed because onCatalogClick is declared further down; properties
    // initialize in declaration order, so an eager adapter would receive it before it is set.
    private val subjectClassifySecondAdapter by lazy { SubjectClassifySecondAdapter(onCatalogClick) }

    // Holds the id of the first-level entry whose children are shown; it is set on every load and
    // selection and read when building the result path.
    private lateinit var firstCatalogId: String

    override fun getLayoutResId(): Int {
        return R.layout.activity_subject_classify
    }

    override fun providerVMClass() = SubjectClassifyViewModel::class.java

    override fun initView() {
        toolbar_title.text = getString(R.string.classify)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        classify_first.layoutManager = LinearLayoutManager(this)
        classify_second.layoutManager = LinearLayoutManager(this)

        classify_first.adapter = subjectClassifyFirstAdapter
        classify_second.adapter = subjectClassifySecondAdapter

        // Re-tapping the entry that is already selected is ignored, so the second list is not
        // reloaded.
        subjectClassifyFirstAdapter.setOnItemChildClickListener { _, _, position ->
            if (subjectClassifyFirstAdapter.selectedItem != position) {
                subjectClassifyFirstAdapter.selectedItem = position
                firstCatalogId = subjectClassifyFirstAdapter.data[position].id
                subjectClassifySecondAdapter.setNewData(subjectClassifyFirstAdapter.data[position].children)
            }
        }
        // Requests the tree, which arrives through the observer in startObserve.
        mViewModel.subjectClassify()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.subjectClassify.observe(this, Observer<SubjectClassifyModel> {
            LogKt.Log_e(it.toString())
            subjectClassifyFirstAdapter.setNewData(it.root)
            // Every new result selects the first root entry and shows its children; an empty tree
            // leaves both lists empty.
            if (subjectClassifyFirstAdapter.data.isEmpty()) return@Observer
            firstCatalogId = subjectClassifyFirstAdapter.data[0].id
            subjectClassifySecondAdapter.setNewData(subjectClassifyFirstAdapter.data[0].children)
        })
    }

    private val onCatalogClick = object : OnCatalogClick {
        override fun onClick(secondCatalogId: String, thirdCatalog: SubjectClassifyCatalogModel) {
            noDoubleClick {
                // Result id is the catalog path "first/second/third"
                val result = Intent().apply {
                    putExtra("CatalogId", "$firstCatalogId/$secondCatalogId/${thirdCatalog.id}")
                    // A null name is returned as an empty string, so the result always carries a
                    // CatalogName extra.
                    putExtra("CatalogName", thirdCatalog.name ?: "")
                }
                setResult(Activity.RESULT_OK, result)
                finish()
            }

        }
    }

    companion object {
        /**
         * The returned intent carries no extras; the result extras are added in onCatalogClick.
         */
        fun intentFor(context: Context): Intent {
            return Intent(context, SubjectClassifyActivity::class.java)
        }
    }
}
