/*
 * Shows one of five subject-management lists, picked by the integer "list_type" argument: types 0
 * and 1 fill a ManageSubjectListAdapter, and the other types fill a ManageAuditListAdapter with a
 * layout chosen per type. Row taps reach two listener objects, which open detail, edit, catalog or
 * section screens, or ask the fragment's view model to publish, take off shelves or cancel an
 * audit. Every tap handler and every reload checks the -1 timestamp in viewClickMap and proceeds
 * only when it is more than 1000 ms old. Results come back through subjectListModel, which appends
 * pages, ends paging or removes a row, and refresh codes posted to the activity-scoped
 * SubjectManageViewModel make the matching sibling list reload.
 */
package com.talbetix.smdd.b_client.ui.subject_manage.ui.list

import com.talbetix.smdd.b_client.ktx.ext.removeListed
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.AuditSubjectInfoModel
import com.talbetix.smdd.b_client.data.model.SubjectInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.add_edit_subject.AddEditSubjectActivity
import com.talbetix.smdd.b_client.ui.catalog_list.CatalogListActivity
import com.talbetix.smdd.b_client.ui.section_list.SectionListActivity
import com.talbetix.smdd.b_client.ui.subject_info.SubjectInfoActivity
import com.talbetix.smdd.b_client.ui.subject_manage.SubjectManageViewModel
import com.talbetix.smdd.b_client.utils.LogKt
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talbetix.smdd.b_client.ui.subject_manage.JUMP_OFF_SHELVES
import com.talbetix.smdd.b_client.ui.subject_manage.JUMP_SHELVES
import com.talbetix.smdd.b_client.ui.subject_manage.REFRESH_AUDITED
import com.talbetix.smdd.b_client.ui.subject_manage.REFRESH_IN_AUDIT
import com.talbetix.smdd.b_client.ui.subject_manage.REFRESH_OFF_SHELVES
import com.talbetix.smdd.b_client.ui.subject_manage.REFRESH_SHELVES
import com.talbetix.smdd.b_client.ui.subject_manage.REFRESH_UN_AUDIT

class SubjectListFragment : BaseVMFragment<SubjectListViewModel>() {
    /**
     * Fetched from the hosting activity's ViewModelProviders, so every list fragment in that
     * activity shares this instance and its actionState. Because it is lazy, it must not be read
     * before the fragment is attached.
     */
    private val mSubjectManageViewModel: SubjectManageViewModel by lazy {
        ViewModelProviders.of(requireActivity(), ViewModelFactory()).get(
            SubjectManageViewModel::class.java
        )
    }
    /**
     * Read from arguments in initView. Types 0 and 1 use the subject adapter. Type 2 uses the pass
     * layout, 3 the audit layout, and any other value the refuse layout. The actionState observer
     * maps types 0 to 4 to refresh codes.
     */
    private var mListType = 0
    var manageAuditListAdapter: ManageAuditListAdapter? = null
    var manageSubjectListAdapter: ManageSubjectListAdapter? = null
    /**
     * Stored when the off-shelves dialog is confirmed and read when offTheShelvesSuccess arrives,
     * to pick the row to remove. A second confirm before the answer overwrites it.
     */
    private var offTheShelvesSubject: SubjectInfoModel? = null
    /**
     * Stored when a cancel is confirmed, and handed to removeListed when cancelSuccess arrives.
     */
    private var cancelSubject: AuditSubjectInfoModel? = null
    /**
     * Used only for the delayed first load in initView.
     */
    val mHandler = Handler()

    companion object {
        // Stores the type under "list_type", the key initView reads. A fragment built without this
        // factory has no arguments and falls back to type 0.
        fun newInstance(listType: Int): SubjectListFragment {
            val fragment = SubjectListFragment()
            val args = Bundle()
            args.putInt("list_type", listType)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Listener for the subject lists (types 0 and 1). Each handler runs only when the -1 timestamp
     * is more than 1000 ms old, and then restamps it, so an accepted tap also blocks clearData for
     * a second.
     */
    var mSubjectPublishListClickEventListener: SubjectPublishListClickEventListener =
        object : SubjectPublishListClickEventListener {
            override fun onClick(subjectData: SubjectInfoModel) {
                val currentTime = System.currentTimeMillis()//记录系统时间
                // Example: the last stamp is at 10 000 ms, so a tap at 10 800 gives 800, which is
                // not above 1000, and the tap is ignored. A tap at 11 001 is accepted. A missing
                // entry counts as 0, so the first tap always passes.
                if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
                    // Only the shelves list opens the detail screen. On type 1 the tap does
                    // nothing visible but still restamps the guard.
                    if (mListType == 0) {
                        startActivity(
                            SubjectInfoActivity.intentFor(
                                requireContext(),
                                subjectData
                            )
                        )
                    }
                    viewClickMap[-1] = currentTime
                }
            }

            override fun onEdit(subjectData: SubjectInfoModel) {
                val activity = requireActivity()
                val currentTime = System.currentTimeMillis()//记录系统时间
                if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
                    // Launched through the activity with request code 100 and mode 1, so the
                    // result is delivered to the activity's onActivityResult, not to this
                    // fragment's.
                    activity.startActivityForResult(
                        AddEditSubjectActivity.intentFor(
                            activity,
                            subjectData,
                            1
                        ), 100
                    )
                    viewClickMap[-1] = currentTime
                }
            }

            override fun offTheShelves(subjectData: SubjectInfoModel) {
                val currentTime = System.currentTimeMillis()//记录系统时间
                if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
                    // Nothing is sent until the positive button is pressed. The negative button's
                    // empty lambda only dismisses the dialog. The guard is stamped when the dialog
                    // opens, not when it is confirmed.
                    val dialog = AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.off_shelves))
                        .setMessage(getString(R.string.sure_off_shelves))
                        .setNegativeButton(getString(R.string.cancel)
                        ) { dialog, which -> }
                        .setPositiveButton(getString(R.string.confirm),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    offTheShelvesSubject = subjectData
                                    // The same publish call is made with 0 here and with 1 in
                                    // onPublish. Its answer comes back as offTheShelvesSuccess.
                                    mViewModel.publish(
                                        subjectData.id,
                                        0
                                    )
                                }
                            }).create()
                    dialog.show()
                    viewClickMap[-1] = currentTime
                }
            }

            override fun rePublish(subjectData: SubjectInfoModel) {
                val currentTime = System.currentTimeMillis()//记录系统时间
                if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
                    val activity = requireActivity()
                    // Same edit screen and request code as onEdit, but with mode 2.
                    activity.startActivityForResult(
                        AddEditSubjectActivity.intentFor(
                            activity,
                            subjectData,
                            2
                        ), 100
                    )
                    viewClickMap[-1] = currentTime
                }
            }
        }
    /**
     * Listener for the audit lists (types 2 and up), throttled by the same shared timestamp as the
     * subject listener.
     */
    private val mAuditListClickEventListener = object : AuditListClickEventListener {
        override fun onClick(auditData: AuditSubjectInfoModel) {
            val currentTime = System.currentTimeMillis()//记录系统时间
            if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
                // Only the passed list opens the detail screen. It passes a null subject and
                // identifies the record by subjectId.
                if (mListType == 2) {
                    startActivity(
                        SubjectInfoActivity.intentFor(
                            requireContext(),
                            null,
                            auditData.subjectId
                        )
                    )
                }
                viewClickMap[-1] = currentTime
            }
        }

        override fun onEdit(auditData: AuditSubjectInfoModel) {
        }

        override fun onCancel(auditData: AuditSubjectInfoModel) {
            val currentTime = System.currentTimeMillis()//记录系统时间
            if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
                val dialog = AlertDialog.Builder(activity)
                    .setTitle(getString(R.string.cancel_audit))
                    .setMessage(getString(R.string.sure_cancel_audit))
                    .setPositiveButton(getString(R.string.confirm),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // With a null id, confirming does nothing and cancelSubject keeps
                                // any earlier value.
                                auditData.id?.let {
                                    cancelSubject = auditData
                                    mViewModel.cancel(it)
                                }
                            }
                        }
                    )
                    .setNegativeButton(getString(R.string.cancel)
                    ) { dialog, which -> }
                    .create()
                dialog.show()
                viewClickMap[-1] = currentTime
            }
        }

        override fun reAudit(auditData: AuditSubjectInfoModel) {
            val currentTime = System.currentTimeMillis()//记录系统时间
            if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
                // Uses the nullable activity, so a detached fragment launches nothing but still
                // restamps the guard.
                val activity = this@SubjectListFragment.activity
                // The record goes through mViewModel.audit2Subject to give the edit screen a
                // subject model, opened in mode 2 with request code 100.
                activity?.startActivityForResult(
                    AddEditSubjectActivity.intentFor(
                        activity,
                        mViewModel.audit2Subject(auditData),
                        2
                    ), 100
                )
                viewClickMap[-1] = currentTime
            }
        }

        override fun onDelete(auditData: AuditSubjectInfoModel) {
        }

        override fun onAddVideo(auditData: AuditSubjectInfoModel) {
            val currentTime = System.currentTimeMillis()//记录系统时间
            if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
                auditData.subjectId?.let {
                    // catalogType 0 opens the catalog list and 1 opens the section list. Any other
                    // value, or a null subjectId, opens nothing but still restamps the guard.
                    when (auditData.catalogType) {
                        0 -> startActivity(
                            CatalogListActivity.intentFor(
                                requireContext(),
                                it
                            )
                        )
                        1 -> startActivity(
                            SectionListActivity.intentFor(
                                requireContext(),
                                it
                            )
                        )
                    }
                }
                viewClickMap[-1] = currentTime
            }
        }

        override fun onPublish(auditData: AuditSubjectInfoModel) {
            val currentTime = System.currentTimeMillis()//记录系统时间
            if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
                // The answer arrives as publishSuccess in startObserve, which clears the guard and
                // reloads this list.
                mViewModel.publish(auditData.subjectId ?: "", 1)
                viewClickMap[-1] = currentTime
            }
        }
    }

    override fun providerVMClass(): Class<SubjectListViewModel>? = SubjectListViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.fragment_subject_list

    override fun initView() {
        // Missing arguments give type 0.
        mListType = arguments?.getInt("list_type") ?: 0
        requireView().findViewById<RecyclerView>(R.id.subject_list).layoutManager =
            LinearLayoutManager(activity)
        // Each fragment sets only one of the two adapter fields and the other stays null. That is
        // why clearData and the observer reach both through safe calls.
        if (mListType < 2) {
            manageSubjectListAdapter =
                ManageSubjectListAdapter(mSubjectPublishListClickEventListener, mListType)
            requireView().findViewById<RecyclerView>(R.id.subject_list).adapter =
                manageSubjectListAdapter
            manageSubjectListAdapter?.bindToRecyclerView(requireView().findViewById(R.id.subject_list))
            manageSubjectListAdapter?.setOnLoadMoreListener(
                {
                    // Asks for the next page of the same type. The rows are appended by the
                    // subjectListModel observer, which also ends or completes the load-more state.
                    mViewModel.loadSubjects(mListType)
                },
                requireView().findViewById(R.id.subject_list)
            )
            manageSubjectListAdapter?.emptyView = getEmptyView()
            manageSubjectListAdapter?.setLoadMoreView(MySimpleLoadMoreView())
        } else {
            when (mListType) {
                2 -> manageAuditListAdapter =
                    ManageAuditListAdapter(
                        mAuditListClickEventListener,
                        R.layout.manage_subject_list_pass_item
                    )
                3 -> manageAuditListAdapter =
                    ManageAuditListAdapter(
                        mAuditListClickEventListener,
                        R.layout.manage_subject_list_audit_item
                    )
                else -> manageAuditListAdapter =
                    ManageAuditListAdapter(
                        mAuditListClickEventListener,
                        R.layout.manage_subject_list_refuse_item
                    )
            }
            requireView().findViewById<RecyclerView>(R.id.subject_list).adapter =
                manageAuditListAdapter
            manageAuditListAdapter?.bindToRecyclerView(requireView().findViewById(R.id.subject_list))
            // Same paging wiring as the subject branch, but for the audit adapter.
            manageAuditListAdapter?.setOnLoadMoreListener(
                {
                    mViewModel.loadSubjects(mListType)
                },
                requireView().findViewById(R.id.subject_list)
            )
            manageAuditListAdapter?.emptyView = getEmptyView()
            manageAuditListAdapter?.setLoadMoreView(MySimpleLoadMoreView())
        }
        // Paging is driven by the adapter's load-more listener, so the refresh layout's own
        // load-more is turned off and it handles only pull to refresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener {
                // A pull always reloads (and so ends), even within a second of a tap.
                viewClickMap.remove(-1)
                clearData()
            }
        // The first load runs 300 ms after initView and passes through clearData's 1000 ms guard
        // like any other reload.
        mHandler.postDelayed({
            clearData()
        }, 300)
    }

    /**
     * Empties whichever adapter exists and asks the view model to refresh this type. The new rows
     * arrive later through subjectListModel, so the list stays empty until then.
     */
    private fun clearData() {
        val currentTime = System.currentTimeMillis()//记录系统时间
        // This uses the same -1 timestamp as the click handlers, so a reload asked within 1000 ms
        // of an accepted click or reload does nothing (a pull and publishSuccess drop the timestamp
        // first). After publishSuccess, a second clearData from the actionState observer in the
        // same window is skipped in the same way.
        if (currentTime - viewClickMap.getOrElse(-1) { 0 } > 1000) {
            LogKt.Log_e("clearData   $mListType")
            manageAuditListAdapter?.data?.clear()
            manageAuditListAdapter?.notifyDataSetChanged()

            manageSubjectListAdapter?.data?.clear()
            manageSubjectListAdapter?.notifyDataSetChanged()
            mViewModel.refresh(mListType)
            viewClickMap[-1] = currentTime
        }
    }

    override fun startObserve() {
        super.startObserve()
        // One emission can carry several non-null fields, and each is handled on its own, in this
        // order.
        mViewModel.subjectListModel.observe(this, Observer {
            if (it.auditSubjectList != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh()
                // An empty page means there are no more pages, so load-more ends. Otherwise the
                // rows are appended after the existing ones and paging continues. Example: a
                // refresh clears the list, a page of 10 rows is appended, and the next page with 0
                // rows ends paging.
                if (it.auditSubjectList.subjectAudit.size == 0) {
                    manageAuditListAdapter?.loadMoreEnd()

                } else {
                    manageAuditListAdapter?.addData(it.auditSubjectList.subjectAudit)
                    manageAuditListAdapter?.loadMoreComplete()
                }
            }
            if (it.subjectList != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                    .finishRefresh()
                // Same page handling for the subject list. Each page also ends any pull-to-refresh
                // in progress.
                if (it.subjectList.subjectList.size == 0) {
                    manageSubjectListAdapter?.loadMoreEnd()

                } else {
                    manageSubjectListAdapter?.addData(it.subjectList.subjectList)
                    manageSubjectListAdapter?.loadMoreComplete()
                }
            }
            if (it.publishSuccess != null) {
                // postValue delivers on the main thread later, so the actionState observer runs
                // after the clearData below. Sibling fragments of type 0 reload on
                // REFRESH_SHELVES. No branch in this file reads JUMP_SHELVES.
                mSubjectManageViewModel.actionState.postValue(
                    arrayOf(
                        REFRESH_SHELVES,
                        JUMP_SHELVES
                    )
                )
                // The publish tap set the guard; this list must reload however quickly the server answered.
                viewClickMap.remove(-1)
                clearData()
            }
            if (it.offTheShelvesSuccess != null) {
                // The removed row is the one saved at confirm time (none when the list was reloaded
                // meanwhile). The shelves and off-shelves lists are then told to reload.
                manageSubjectListAdapter?.removeListed(offTheShelvesSubject)
                // Type 0 and type 1 fragments reload on these codes, subject to the clearData
                // guard. No branch in this file reads JUMP_OFF_SHELVES.
                mSubjectManageViewModel.actionState.postValue(
                    arrayOf(
                        REFRESH_SHELVES,
                        REFRESH_OFF_SHELVES,
                        JUMP_OFF_SHELVES
                    )
                )
            }
            if (it.cancelSuccess != null) {
                // A record no longer listed (a turned screen is handed the last answer) has no row.
                manageAuditListAdapter?.removeListed(cancelSubject)
            }
        })
        // Each type reloads only for its own code, so an array with several codes refreshes
        // several sibling fragments at once. Arrays holding only codes not checked here cause no
        // reload.
        mSubjectManageViewModel.actionState.observe(this, Observer {
            if (mListType == 0 && it.contains(REFRESH_SHELVES)) {
                clearData()
                return@Observer
            }
            if (mListType == 1 && it.contains(REFRESH_OFF_SHELVES)) {
                clearData()
                return@Observer
            }
            if (mListType == 2 && it.contains(REFRESH_AUDITED)) {
                clearData()
                return@Observer
            }
            if (mListType == 3 && it.contains(REFRESH_IN_AUDIT)) {
                clearData()
                return@Observer
            }
            if (mListType == 4 && it.contains(REFRESH_UN_AUDIT)) {
                clearData()
                return@Observer
            }
        })

    }
}
