/*
 * Shows the authors page by page and lets the user pick one to hand back to the caller, add or
 * edit one, or delete one after confirming. Each onResume empties the adapter and calls refresh on
 * the view model. Load-more requests further pages through loadAuthor. The observer appends each
 * non-empty page and ends paging on an empty one. A delete first stores the row in deleteAuthor
 * and shows the dialog. Confirming passes that row's id to the view model, and a later
 * deleteSuccess removes that row from the adapter.
 */
package com.talbetix.smdd.b_client.ui.select_author

import com.talbetix.smdd.b_client.ktx.ext.removeListed
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.AuthorInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.add_edit_author.AddEditAuthorActivity
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import kotlinx.android.synthetic.main.activity_select_author.*

class SelectAuthorActivity : BaseVMActivity<SelectAuthorViewModel>() {

    // Picking an author returns its id and name as the "AuthorId" and "AuthorName" extras with
    // RESULT_OK, then finishes the screen so the caller receives them.
    private val onAuthorClick = object : OnAuthorClick {
        override fun onClick(view: View, authorInfoModel: AuthorInfoModel) {
            val intent = Intent()
            intent.putExtra("AuthorId", authorInfoModel.id)
            intent.putExtra("AuthorName", authorInfoModel.name)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        override fun onEdit(view: View, authorInfoModel: AuthorInfoModel) {
            startActivity(AddEditAuthorActivity.intentFor(this@SelectAuthorActivity, authorInfoModel))
        }

        override fun onDelete(view: View, authorInfoModel: AuthorInfoModel) {
            // 显示是否删除作者
            deleteAuthor = authorInfoModel
            deleteAlert.show()
        }
    }

    private val selectedAuthorAdapter by lazy { SelectAuthorAdapter(onAuthorClick) }

    private var deleteAuthor: AuthorInfoModel? = null

    // Built once on first use and reused after that. The confirm button reads deleteAuthor when it
    // is clicked, not when the dialog is built, and it skips the call if no row was chosen.
    val deleteAlert by lazy {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.delete_author))
            .setMessage(getString(R.string.sure_delete_author))
            .setNegativeButton(getString(R.string.cancel)) { _, _ ->
            }
            .setPositiveButton(getString(R.string.confirm)) { _, _ ->
                mViewModel.deleteAuthor(deleteAuthor?.id ?: return@setPositiveButton)
            }
    }

    override fun providerVMClass(): Class<SelectAuthorViewModel> = SelectAuthorViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_select_author

    override fun initView() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar_title.text = getString(R.string.author)
        toolbar_right_btn.text = getString(R.string.add)
        toolbar_right_btn.setOnClickListener {
            startActivity(AddEditAuthorActivity.intentFor(this@SelectAuthorActivity, null))
        }
        author_list.layoutManager = LinearLayoutManager(this@SelectAuthorActivity)
        author_list.adapter = selectedAuthorAdapter
        // Each load-more event asks the view model for the next page, which reaches the adapter
        // through the observer.
        selectedAuthorAdapter.setOnLoadMoreListener({mViewModel.loadAuthor()}, author_list)
        selectedAuthorAdapter.emptyView = getEmptyView()
        selectedAuthorAdapter.setLoadMoreView(MySimpleLoadMoreView())
    }

    override fun onResume() {
        super.onResume()
        // Emptying the rows before refresh keeps the fresh first page from being appended after
        // the old rows. This also lets changes made in the add/edit screen show up on return.
        clearData()
        mViewModel.refresh()
    }

    private fun clearData() {
        selectedAuthorAdapter.data.clear()
        selectedAuthorAdapter.notifyDataSetChanged()
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.authorListUiModel.observe(this, Observer {
            it.authorListModel?.let {
                // An empty teachers page stops paging, and a non-empty page is appended and resets
                // the load-more footer. For example, pages of 10, 10 and 0 authors leave 20 rows
                // and end paging.
                if(it.teachers.size == 0){
                    selectedAuthorAdapter.loadMoreEnd()
                }else{
                    selectedAuthorAdapter.addData(it.teachers)
                    selectedAuthorAdapter.loadMoreComplete()
                }
            }
            if (it.deleteSuccess != null) {
                // Removes the saved author's row, found by equality in the adapter data (none when
                // the list was reloaded meanwhile).
                deleteAuthor?.let {
                    selectedAuthorAdapter.removeListed(it)
                }
            }
        })
    }

    companion object {
        /**
         * The result set on pick reaches a caller only if it starts this intent for a result.
         */
        fun intentFor(context: Context): Intent {
            return Intent(context, SelectAuthorActivity::class.java)
        }
    }
}
