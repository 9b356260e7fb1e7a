/*
 * Lets the user pick a video file, give it a title and upload it. The upload button calls addVideo
 * with the chosen file and the trimmed title. When the view model's state later carries
 * uploadInfoModel, the activity calls newTask with that info, the same file and the title. When
 * newTask is set, it either opens VideoManageActivity with refresh and jump actions or returns
 * those actions as a result, depending on launchPage, and then finishes. Picking a video first
 * asks for storage permission, and the file comes back through onActivityResult into mVideoData.
 */
package com.talbetix.smdd.b_client.ui.add_video

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.view.View
import androidx.lifecycle.Observer
import com.talbetix.smdd.b_client.R
import com.talbetix.smdd.b_client.ui._base.BaseVMActivity
import com.talbetix.smdd.b_client.ui.video_manage.VideoManageActivity
import com.talbetix.smdd.b_client.ui.video_manage.JUMP_UPLOADING
import com.talbetix.smdd.b_client.ui.video_manage.REFRESH_UPLOADING
import com.talbetix.smdd.b_client.utils.VideoUtil
import com.talbetix.smdd.b_client.utils.emojiFilter
import com.github.dfqin.grantor.PermissionListener
import com.github.dfqin.grantor.PermissionsUtil
import com.luck.picture.lib.config.PictureConfig
import kotlinx.android.synthetic.main.activity_add_video.*
import java.io.File

/**
 * 新增视频
 */
class AddVideoActivity : BaseVMActivity<AddVideoViewModel>() {


    companion object{
        fun intentFor(context: Context,launchPage :Int): Intent {
            return Intent(context,AddVideoActivity::class.java).apply {
                putExtra("launchPage",launchPage)
            }
        }
    }

    /**
     * Stays null until a video is picked; addVideo receives it as it is, but newTask runs only
     * when it is non-null.
     */
    private var mVideoData: File? = null
    // 启动来源：0 上传后跳转视频管理页，其他 返回结果给上一页
    private var launchPage = 0

    override fun getLayoutResId() = R.layout.activity_add_video

    override fun providerVMClass() = AddVideoViewModel::class.java


    override fun initView() {
        launchPage = intent.getIntExtra("launchPage",0)

        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // A click counts only if more than 1000 ms have passed since the last accepted
                // click on the same view id, with -1 used for a null view. Only accepted clicks
                // update viewClickMap. For example, a click at 5000 is accepted, one at 5800 is
                // ignored, and one at 6001 is accepted.
                val thisTime = System.currentTimeMillis()
                val lastTime = viewClickMap.get(if (v != null) v.id else -1) ?: 0L
                if (thisTime - lastTime > 1000) {

                    onBackPressed()
                    viewClickMap.put(if (v != null) v.id else -1, thisTime);
                }
            }

        })
        toolbar_title.text = resources.getString(R.string.title_add_video)

        toolbar_right_btn.text = getString(R.string.upload)
        toolbar_right_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val thisTime = System.currentTimeMillis()
                val lastTime = viewClickMap.get(if (v != null) v.id else -1) ?: 0L
                if (thisTime - lastTime > 1000) {
                    mViewModel.addVideo(mVideoData, video_title.text.toString().trim())
                    viewClickMap.put(if (v != null) v.id else -1, thisTime);
                }
            }
        })

        // The title passes through emojiFilter and is capped at 30 characters.
        video_title.filters = arrayOf(emojiFilter, InputFilter.LengthFilter(30))
    }

    override fun startObserve() {
        super.startObserve()
        mViewModel.addVideoUiState.observe(this, Observer { uiState ->
            uiState.uploadInfoModel?.let { upload ->
                mVideoData?.let { video ->
                    mViewModel.newTask(upload, video, video_title.text.toString().trim())
                }
            }

            uiState.newTask?.let {
                if (launchPage == 0 ){
                    startAct(
                            VideoManageActivity.intentFor(this),
                            mapOf("action" to arrayOf(REFRESH_UPLOADING,JUMP_UPLOADING)))
                }
                else{
                    val intent =  Intent().apply {
                        putExtra("action", arrayOf(REFRESH_UPLOADING,JUMP_UPLOADING))
                    }
                    // The caller receives the same action array under the "action" extra that
                    // VideoManageActivity would otherwise get.
                    setResult(Activity.RESULT_OK,intent)
                }

                finish()
            }
            // The upload button's enabled state changes only when addBtnEnable is set; a null
            // leaves it as it was.
            uiState.addBtnEnable?.let {
                toolbar_right_btn.isEnabled = it
            }
        })
    }

    fun selectVideo(view: View) {
        PermissionsUtil.requestPermission(this, object : PermissionListener {
            override fun permissionGranted(permission: Array<out String>) {
                VideoUtil.selectVideo(this@AddVideoActivity)
            }

            override fun permissionDenied(permission: Array<out String>) {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent is ignored, so any earlier mVideoData is kept.
        if (data == null) return
        when (requestCode) {
            // 选择视频返回
            PictureConfig.CHOOSE_REQUEST -> mVideoData = VideoUtil.onVideoBack(this, requestCode, data, add_video_image_view)
        }
    }

}
