/*
 * Hosts the share-code manager screen: a toolbar with a title, back navigation and a button that
 * flips the view model's bulkCopy flag, above a tabbed pager placed in a frame layout. The pager
 * gets four tabs. Each tab is backed by a creator lambda that builds a CodeManagerFragment for one
 * list type. The creators are matched by position with the tab titles passed alongside them.
 */
package com.talbetix.smdd.b_client.ui.code_manager

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui._base.CommonViewPagerFragment

class ShareManagerActivity : BaseVMActivity<ShareManagerViewModel>() {

    companion object {
        /**
         * Builds the explicit intent that opens this screen; it adds no extras.
         */
        fun intentFor(context: Context) =
            Intent(context, ShareManagerActivity::class.java)
    }

    private lateinit var nCommonViewPagerFragment: CommonViewPagerFragment

    /**
     * Keys are tab positions 0 to 3 and must line up with the title array in setTabView. For
     * example, key 1 builds the CODE_LIST_UNUSE fragment and sits under the "unuse" title at index
     * 1.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> =
        mapOf(
            0 to { CodeManagerFragment.newInstance(CODE_LIST_ALL) },
            1 to { CodeManagerFragment.newInstance(CODE_LIST_UNUSE) },
            2 to { CodeManagerFragment.newInstance(CODE_LIST_USED) },
            3 to { CodeManagerFragment.newInstance(CODE_LIST_INVALID) }
        )

    /**
     * Tells the base activity to back this screen with ShareManagerViewModel.
     */
    override fun providerVMClass(): Class<ShareManagerViewModel> =
        ShareManagerViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.activity_share_manager

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_right_btn).apply {
            text = getString(R.string.copy_codes)
        }
        // Only toggles bulkCopy (selection mode) on the shared view model. Any copying is done
        // wherever that value is observed.
        findViewById<TextView>(R.id.toolbar_right_btn).setOnClickListeners {
            // A null value counts as off, so the first tap sets true and the next sets false.
            mViewModel.bulkCopy.value = mViewModel.bulkCopy.value != true
        }
        findViewById<TextView>(R.id.toolbar_title).apply {
            text = getString(R.string.subject_code)
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        setTabView()
    }

    /**
     * Left empty: this activity observes no view model data itself.
     */
    override fun startObserve() {

    }

    private fun setTabView() {
        // Titles are passed in the same order as the creator keys; the returned fragment is kept
        // in the lateinit field.
        nCommonViewPagerFragment =
            CommonViewPagerFragment.showIn(supportFragmentManager, R.id.share_manager_list_frame_layout, tabFragmentsCreators,
                arrayOf(
                    getString(R.string.all),
                    getString(R.string.unuse),
                    getString(R.string.used),
                    getString(R.string.invalid)
                ))
    }
}
