/*
 * Shows an on-shelf and an off-shelf subject list as two tabs of a pager inside this fragment's
 * layout. It switches tabs when the subject manage view model, which is shared through the
 * activity, emits actions. The observer relies on initView having built the pager first. The index
 * constants key both the tab creators and the page selection.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.subject_audit

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui._base.CommonViewPagerFragment
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.subject_manage.SubjectManageViewModel
import com.talbetix.smdd.b_client.ui.subject_manage.ui.list.SubjectListFragment
import com.talbetix.smdd.b_client.ui.subject_manage.JUMP_OFF_SHELVES
import com.talbetix.smdd.b_client.ui.subject_manage.JUMP_SHELVES

/**
 * These values match the order of the tab titles in initView, so changing one means changing the
 * other.
 */
const val PAGE_SUBJECT_PUBLISHED_INDEX = 0
const val PAGE_SUBJECT_OFF_SHELVES_INDEX = 1

class SubjectPublishFragment : BaseVMFragment<SubjectPublishViewModel>() {

    companion object {
        fun newInstance() = SubjectPublishFragment()
    }

    /**
     * Because this is scoped to the activity, other fragments of the activity get the same
     * instance and can request tab switches here; it is created on first access.
     */
    val mSubjectManageViewModel by lazy {
        ViewModelProviders.of(requireActivity(), ViewModelFactory())
                .get(SubjectManageViewModel::class.java)
    }
    private lateinit var nCommonViewPagerFragment: CommonViewPagerFragment
    /**
     * The lambdas create each list fragment only when the pager asks for it; the argument to
     * newInstance equals the tab index.
     */
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
            PAGE_SUBJECT_PUBLISHED_INDEX to { SubjectListFragment.newInstance(0) },
            PAGE_SUBJECT_OFF_SHELVES_INDEX to { SubjectListFragment.newInstance(1) }
    )

    override fun providerVMClass(): Class<SubjectPublishViewModel>? = SubjectPublishViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.subject_publish_fragment

    override fun initView() {
        val tabs = arrayOf(getString(R.string.on_shelves),
                getString(R.string.off_shelves))
        // The observer reads this lateinit field, so it must be assigned before any action
        // arrives. The pager is this fragment's child.
        nCommonViewPagerFragment = CommonViewPagerFragment.showIn(
                childFragmentManager, R.id.subject_publish_frame_layout, tabFragmentsCreators, tabs)
    }

    override fun startObserve() {
        super.startObserve()
        // Switch to the matching tab when the shared view model requests it
        mSubjectManageViewModel.actionState.observe(this, Observer { actions ->
            if (actions.contains(JUMP_SHELVES)) {
                nCommonViewPagerFragment.selectedPage(PAGE_SUBJECT_PUBLISHED_INDEX)
            }
            // The two checks are independent, so if actions holds both, the off-shelves tab is
            // selected last and wins.
            if (actions.contains(JUMP_OFF_SHELVES)) {
                nCommonViewPagerFragment.selectedPage(PAGE_SUBJECT_OFF_SHELVES_INDEX)
            }
        })
    }
}
