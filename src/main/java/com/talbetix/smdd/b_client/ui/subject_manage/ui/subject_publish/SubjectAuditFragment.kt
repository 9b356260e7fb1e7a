/*
 * Shows subject lists across three pager tabs and switches tabs when a view model shared at
 * activity scope reports jump actions. initView places a CommonViewPagerFragment built from
 * tabFragmentsCreators and three titles, then startObserve watches actionState and selects the
 * matching page. Because nCommonViewPagerFragment is lateinit, initView must run before any
 * emission arrives, or the access throws.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_publish

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui._base.CommonViewPagerFragment
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.subject_manage.SubjectManageViewModel
import com.talbetix.smdd.b_client.ui.subject_manage.ui.list.SubjectListFragment
import com.talbetix.smdd.b_client.ui.subject_manage.JUMP_AUDITED
import com.talbetix.smdd.b_client.ui.subject_manage.JUMP_IN_AUDIT
import com.talbetix.smdd.b_client.ui.subject_manage.JUMP_UN_AUDIT

class SubjectAuditFragment : BaseVMFragment<SubjectAuditViewModel>(){

    /**
     * Obtained from the activity's store, so fragments of the same activity share one instance; it
     * is created on first access, which needs the fragment attached.
     */
    val mSubjectManageViewModel by lazy {
        ViewModelProviders.of(
            requireActivity(),
            ViewModelFactory()
        )
            .get(SubjectManageViewModel::class.java)
    }

    override fun providerVMClass(): Class<SubjectAuditViewModel> = SubjectAuditViewModel::class.java

    /**
     * Keys are tab positions and must match the title order in initView; each lambda builds its
     * page only when called.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        0 to {SubjectListFragment.newInstance(2)},
        1 to {SubjectListFragment.newInstance(3)},
        2 to {SubjectListFragment.newInstance(4)}
    )

    private lateinit var nCommonViewPagerFragment: CommonViewPagerFragment

    override fun onBackPressed() {
    }
    override fun getLayoutResId(): Int =
        R.layout.subject_audit_fragment

    override fun initView() {
        // The pager is this fragment's child.
        nCommonViewPagerFragment = CommonViewPagerFragment.showIn(
            childFragmentManager, R.id.subject_audit_frame_layout, tabFragmentsCreators, arrayOf(
                getString(R.string.audit_success),
                getString(R.string.in_audit),
                getString(R.string.audit_failed)
            )
        )
    }

    override fun startObserve() {
        super.startObserve()

        // Each check runs on its own, so when several markers are present the last match wins:
        // JUMP_AUDITED together with JUMP_UN_AUDIT ends on page 2.
        mSubjectManageViewModel.actionState.observe(this, Observer { strings ->
            if (strings.contains(JUMP_AUDITED)) {
                nCommonViewPagerFragment.selectedPage(0)
            }
            if (strings.contains(JUMP_IN_AUDIT)) {
                nCommonViewPagerFragment.selectedPage(1)
            }
            if (strings.contains(JUMP_UN_AUDIT)) {
                nCommonViewPagerFragment.selectedPage(2)
            }
        })
    }
    companion object {
        fun newInstance() = SubjectAuditFragment()
    }
}
