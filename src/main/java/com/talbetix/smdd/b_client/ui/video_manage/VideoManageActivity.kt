/*
 * Shows five tabs of video lists and switches between them by string action keys. On creation it
 * builds the tabs with CommonViewPagerFragment, then applies any "action" array from the launching
 * intent. The toolbar button opens AddVideoActivity with request code 200. The "action" array
 * returned from there is posted into VideoManageViewModel.actionState, and the observer set in
 * startObserve passes it to jumpPage. jumpPage needs the tabs to exist, so it works only after
 * initView has run.
 */
package com.talbetix.smdd.b_client.ui.video_manage

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui._base.CommonViewPagerFragment
import com.talbetix.smdd.b_client.ui.add_video.AddVideoActivity
import com.talbetix.smdd.b_client.ui.upload_list.UploadVideoListFragment
import com.talbetix.smdd.b_client.ui.video_manage.ui.VideoListFragment
import com.talbetix.smdd.b_client.utils.LogKt

const val REFRESH_PUBLISHED = "refresh_published"
const val REFRESH_AUDIT_VIDEO = "refresh_audit_video"
const val REFRESH_TRANSFORM_CODE = "refresh_transform_code"
const val REFRESH_UPLOADING = "refresh_uploading"
const val REFRESH_PUBLISH_FAILED = "refresh_publish_failed"
/**
 * jumpPage looks for these keys in an action array; each one selects a single tab, from 0 for
 * JUMP_PUBLISHED to 4 for JUMP_PUBLISH_FAILED.
 */
const val JUMP_PUBLISHED = "jump_published"
const val JUMP_AUDIT_VIDEO = "jump_audit_video"
const val JUMP_TRANSFORM_CODE = "jump_transform_code"
const val JUMP_UPLOADING = "jump_uploading"
const val JUMP_PUBLISH_FAILED = "jump_publish_failed"

class VideoManageActivity : BaseVMActivity<VideoManageViewModel>() {

    companion object {
        fun intentFor(context: Context) = Intent(context, VideoManageActivity::class.java)
    }

    private lateinit var nCommonViewPagerFragment: CommonViewPagerFragment

    /**
     * Keys are tab positions and must match the order of the titles passed to showIn. Tab 3 is the
     * upload list, and each other tab is a VideoListFragment built with its own index.
     */
    @Suppress("SpellCheckingInspection")
    private val tabFragmentsCreators: Map<Int, () -> Fragment> = mapOf(
        Pair(0) { VideoListFragment.newInstance(0) },
        Pair(1) { VideoListFragment.newInstance(1) },
        Pair(2) { VideoListFragment.newInstance(2) },
        Pair(3) { UploadVideoListFragment.newInstance() },
        Pair(4) { VideoListFragment.newInstance(4) }
    )

    override fun providerVMClass(): Class<VideoManageViewModel>? = VideoManageViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.activity_video_manage
    }

    override fun initView() {
        val action = intent.getStringArrayExtra("action")
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.video_manage)
        findViewById<TextView>(R.id.toolbar_right_btn).text = this.getString(R.string.upload_video)
        findViewById<TextView>(R.id.toolbar_right_btn).setOnClickListener {
            // Ignore repeated clicks on the same view within one second
            val nowTime = System.currentTimeMillis()
            // A view with no id uses key -1, and a missing entry counts as 0, so the first click
            // goes through. For example, with the last click at 10,000 ms, a click at 10,800 is
            // dropped (800 ≤ 1000) and one at 11,200 is accepted.
            if (nowTime - (viewClickMap[it?.id ?: -1] ?: 0L) > 1000L) {
                val intent = AddVideoActivity.intentFor(this, 1)
                startActivityForResult(intent, 200)
                viewClickMap[it?.id ?: -1] = nowTime
            }
        }

        nCommonViewPagerFragment = CommonViewPagerFragment.showIn(
            supportFragmentManager,
            R.id.video_manager_frame_layout,
            tabFragmentsCreators,
            arrayOf(
                getString(R.string.publish_success),
                getString(R.string.in_audit),
                getString(R.string.transcoding),
                getString(R.string.uploading),
                getString(R.string.publish_failed)
            )
        )
        // This runs after showIn because jumpPage uses nCommonViewPagerFragment.
        if (action != null) jumpPage(action)

    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.actionState.observe(this, Observer {
            LogKt.Log_e(it.toString())
            jumpPage(it)
        })
    }

    /**
     * Keys are checked in a fixed order and only the first match is selected, so [jump_uploading,
     * jump_published] opens tab 0. An array with no known key leaves the current tab as it is.
     */
    fun jumpPage(action: Array<String>) {
        if (action.contains(JUMP_PUBLISHED))
            nCommonViewPagerFragment.selectedPage(0)
        else if (action.contains(JUMP_AUDIT_VIDEO))
            nCommonViewPagerFragment.selectedPage(1)
        else if (action.contains(JUMP_TRANSFORM_CODE))
            nCommonViewPagerFragment.selectedPage(2)
        else if (action.contains(JUMP_UPLOADING))
            nCommonViewPagerFragment.selectedPage(3)
        else if (action.contains(JUMP_PUBLISH_FAILED))
            nCommonViewPagerFragment.selectedPage(4)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results that carry data are handled. Posting to actionState makes the observer from
        // startObserve call jumpPage with the returned array.
        data?.apply {
            when (requestCode) {
                200 -> {
                    val action = getStringArrayExtra("action")
                    mViewModel.actionState.postValue(action)
                }
            }

        }
    }
}
