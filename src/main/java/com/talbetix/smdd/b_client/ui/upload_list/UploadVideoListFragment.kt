/*
 * Shows the upload tasks and routes row actions to this fragment's view model. initView binds the
 * adapter and requests all tasks; replies arrive through uploadVideoListViewState, which either
 * replaces the list or removes one cancelled task. An activity-scoped VideoManageViewModel links
 * this screen to its siblings: a finished upload posts codes there, and a REFRESH_UPLOADING code
 * reloads this list.
 */
package com.talbetix.smdd.b_client.ui.upload_list

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageViewModel
import com.talbetix.smdd.b_client.ui.video_manage.JUMP_TRANSFORM_CODE
import com.talbetix.smdd.b_client.ui.video_manage.REFRESH_TRANSFORM_CODE
import com.talbetix.smdd.b_client.ui.video_manage.REFRESH_UPLOADING
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.talbetix.smdd.upload_lib.task.TaskInfoModel
import kotlinx.android.synthetic.main.upload_video_list_fragment.*
import androidx.lifecycle.ViewModelProviders

class UploadVideoListFragment : BaseVMFragment<UploadVideoListViewModel>(), Control {

    companion object {
        fun newInstance(): UploadVideoListFragment {
            return UploadVideoListFragment()
        }
    }

    override fun providerVMClass(): Class<UploadVideoListViewModel> = UploadVideoListViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.upload_video_list_fragment

    /**
     * Taken from the activity, so other fragments of that activity share the instance; it needs
     * the fragment attached.
     */
    private val mVideoManageViewModel by lazy {
        ViewModelProviders.of(requireActivity(), ViewModelFactory()).get(VideoManageViewModel::class.java)
    }

    /**
     * One builder is reused; each cancel sets a new positive button before showing, so the dialog
     * acts on the latest task.
     */
    private val cancelAlert by lazy {
        AlertDialog.Builder(requireContext()).setTitle(getString(R.string.delete_video))
                .setMessage(getString(R.string.sure_delete_video))
                .setNegativeButton(getString(R.string.cancel), { _: DialogInterface, _: Int -> })
    }
    private val mUploadVideoListAdapter by lazy { UploadVideoListAdapter(this) }

    override fun resume(task: TaskInfoModel) {
        mViewModel.resume(task)
    }

    override fun pause(task: TaskInfoModel) {
        mViewModel.pause(task)
    }

    override fun cancel(task: TaskInfoModel) {
        cancelAlert.setPositiveButton(getString(R.string.delete), { _: DialogInterface, _: Int ->
            mViewModel.pause(task)
            mViewModel.cancelUpload(task)
        }).show()
    }

    override fun onComplete(task: TaskInfoModel) {
        toast("${getString(R.string.video)}${task.name}${getString(R.string.upload_finish)}")
        // Both codes travel in one array, so one observer pass sees them; postValue allows calls
        // from any thread.
        mVideoManageViewModel.actionState.postValue(arrayOf(REFRESH_TRANSFORM_CODE, JUMP_TRANSFORM_CODE))
    }

    override fun initView() {
        upload_list.layoutManager = LinearLayoutManager(requireContext())
        mUploadVideoListAdapter.bindToRecyclerView(upload_list)
        // Pull-to-refresh below makes the same call, and its spinner stops only when tasks arrive
        // in startObserve.
        mViewModel.allTasks()
        refresh.setOnRefreshListener {
            mViewModel.allTasks()
        }

        mUploadVideoListAdapter.setEmptyView(getEmptyView())
        mUploadVideoListAdapter.setLoadMoreView(MySimpleLoadMoreView())
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.uploadVideoListViewState.observe(this, Observer<UploadVideoListUiModel> { uiModel ->
            uiModel.tasks?.apply {
                mUploadVideoListAdapter.setNewData(this)
                refresh.finishRefresh()
            }
            uiModel.cancelTask?.apply {
                // The row is found by equality with the cancelled task.
                mUploadVideoListAdapter.remove(mUploadVideoListAdapter.data.indexOf(this))
            }
        })

        mVideoManageViewModel.actionState.observe(this, Observer {
            // Codes this fragment posts itself are not REFRESH_UPLOADING, so they never reload the
            // list.
            if (it.contains(REFRESH_UPLOADING)) {
                mViewModel.allTasks()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mUploadVideoListAdapter.onDestroy()
    }
}
