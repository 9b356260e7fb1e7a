/*
 * Shows one paged video list whose type comes from the "list_type" argument, loading pages through
 * VideoListViewModel and rendering them with VideoListAdapter. Pull-to-refresh, a successful edit
 * and a matching action in the activity-wide VideoManageViewModel all follow the same order: clear
 * the adapter, then call refresh, because incoming pages are appended rather than replacing the
 * data. Load-more requests further pages, and both page results and delete outcomes arrive through
 * the videoListUiState observer. Row callbacks open the preview, the editor or a delete
 * confirmation.
 */
package com.talbetix.smdd.b_client.ui.video_manage.ui

import com.talbetix.smdd.b_client.ktx.ext.removeListed
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.data.model.VideoInfoModel
import com.talbetix.smdd.b_client.ui._base.BaseVMFragment
import com.talbetix.smdd.b_client.ui._base.ViewModelFactory
import com.talbetix.smdd.b_client.ui.edit_video.EditVideoActivity
import com.talbetix.smdd.b_client.ui.preview_video.PreviewVideoActivity
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageViewModel
import com.talbetix.smdd.b_client.ui.video_manage.REFRESH_AUDIT_VIDEO
import com.talbetix.smdd.b_client.ui.video_manage.REFRESH_PUBLISHED
import com.talbetix.smdd.b_client.ui.video_manage.REFRESH_PUBLISH_FAILED
import com.talbetix.smdd.b_client.ui.video_manage.REFRESH_TRANSFORM_CODE
import com.talbetix.smdd.b_client.wiget.MySimpleLoadMoreView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

class VideoListFragment : BaseVMFragment<VideoListViewModel>(), ManageVideoListEventListener {

    /**
     * Scoped to the activity, so every VideoListFragment in it observes the same actionState.
     */
    private val mVideoManageViewModel: VideoManageViewModel by lazy {
        ViewModelProviders.of(requireActivity(), ViewModelFactory())[VideoManageViewModel::class.java]
    }
    /**
     * Built once and reused; onDelete sets a new positive button on each call so it deletes the
     * current video, and cancel only dismisses.
     */
    private val deleteAlert: AlertDialog.Builder by lazy {
        AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.delete_video))
                .setMessage(getString(R.string.sure_delete_video))
                .setNegativeButton(
                        getString(R.string.cancel)) { _: DialogInterface, _: Int ->

                }
    }

    companion object {
        fun newInstance(listType: Int) = VideoListFragment().apply {
            arguments = Bundle().apply {
                // Read back in initView, where a missing argument gives type 0.
                putInt("list_type", listType)
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.video_list_fragment

    override fun providerVMClass(): Class<VideoListViewModel>? = VideoListViewModel::class.java

    private var mListType = 0
    // The action already stored when this page was made: its list is loaded fresh by initView.
    private var loadedAction: Array<String>? = null
    private lateinit var mVideoListAdapter: VideoListAdapter

    override fun initView() {
        // Must run before the adapter is built, since both the adapter and every load call use
        // this type.
        mListType = arguments?.getInt("list_type") ?: 0
        requireView().findViewById<RecyclerView>(R.id.video_manage_video_list).layoutManager = LinearLayoutManager(activity)
        mVideoListAdapter = VideoListAdapter(this, mListType)
        mVideoListAdapter.bindToRecyclerView(requireView().findViewById(R.id.video_manage_video_list))
        // Paging is driven by the adapter's load-more; the refresh layout's own load-more is
        // disabled below.
        mVideoListAdapter.setOnLoadMoreListener(
                { mViewModel.loadVideos(mListType) },
                requireView().findViewById(R.id.video_manage_video_list))
        mVideoListAdapter.setEmptyView(getEmptyView())
        mVideoListAdapter.setLoadMoreView(MySimpleLoadMoreView())

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Clearing first matters because the observer appends each page; without it a refresh
            // would duplicate rows.
            clearData()
            mViewModel.refresh(mListType)
        }

        // Captured before the first refresh so the actionState observer can skip this same array
        // instead of reloading a second time.
        loadedAction = mVideoManageViewModel.actionState.value
        mViewModel.refresh(mListType)
    }

    fun clearData() {
        mVideoListAdapter.data.clear()
        mVideoListAdapter.notifyDataSetChanged()
    }


    override fun startObserve() {
        super.startObserve()
        mViewModel.videoListUiState.observe(this, Observer {
            it.videoListModel?.run {
                // Ends the pull-to-refresh spinner only while a refresh is in progress, since
                // load-more pages arrive through the same observer.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).state == RefreshState.Refreshing) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                }
                // An empty page ends paging. For example, a refresh returning 10 items fills the
                // cleared list, and a later load-more returning 0 items stops further load-more
                // requests.
                if (videoList.size == 0) {
                    mVideoListAdapter.loadMoreEnd()
                } else {
                    mVideoListAdapter.addData(videoList)
                    mVideoListAdapter.loadMoreComplete()
                }
            }
            // The deleted row is found by equality of VideoInfoModel against the current data; a list
            // cleared or reloaded without it since leaves nothing to remove.
            it.deleteSuccess?.let { item ->
                mVideoListAdapter.removeListed(item)
            }
        })


        // Each list type reloads itself only when its own key appears in the action state.
        mVideoManageViewModel.actionState.observe(this, Observer {
            // Compared by identity: only a newly set array reloads, even if its contents equal the
            // captured one.
            if (it === loadedAction) return@Observer
            // Type 0 reloads on REFRESH_PUBLISHED, 1 on REFRESH_AUDIT_VIDEO, 2 on
            // REFRESH_TRANSFORM_CODE and 4 on REFRESH_PUBLISH_FAILED; one array can hold several
            // keys, so one action may reload several fragments.
            if (mListType == 0 && it.contains(REFRESH_PUBLISHED)) {
                clearData()
                mViewModel.refresh(mListType)
            }
            if (mListType == 1 && it.contains(REFRESH_AUDIT_VIDEO)) {
                clearData()
                mViewModel.refresh(mListType)
            }
            if (mListType == 2 && it.contains(REFRESH_TRANSFORM_CODE)) {
                clearData()
                mViewModel.refresh(mListType)
            }
            if (mListType == 4 && it.contains(REFRESH_PUBLISH_FAILED)) {
                clearData()
                mViewModel.refresh(mListType)
            }
        })
    }

    override fun onClick(videoInfo: VideoInfoModel) {
        startAct(PreviewVideoActivity.intentFor(requireContext(), videoInfo))
    }

    override fun onEdit(videoInfo: VideoInfoModel) {
        // Request code 12 must match the check in onActivityResult for the list to reload after a
        // successful edit.
        startActivityForResult(EditVideoActivity.intentFor(activity as Context, videoInfo), 12)
    }

    override fun onDelete(videoInfo: VideoInfoModel) {
        // The delete request is sent only after the user confirms, and its result comes back as
        // deleteSuccess in videoListUiState.
        deleteAlert
                .setPositiveButton(
                        getString(R.string.delete)) { _: DialogInterface, _: Int ->
                    mViewModel.deleteVideo(videoInfo)
                }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed edit, meaning any result other than RESULT_OK, leaves the list
        // unchanged.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            clearData()
            mViewModel.refresh(mListType)
        }
    }
}
