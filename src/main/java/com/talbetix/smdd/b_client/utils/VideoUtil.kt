/*
 * Opens a gallery picker that shows only videos, allows a single pick and has no camera button,
 * then reads the chosen video back as a File. selectVideo builds the picker through
 * pictureSelector and launches it with CHOOSE_REQUEST. The caller's result handler must pass the
 * request code and data on to onVideoBack. onVideoBack turns the first selected item into a File
 * and shows it in the given ImageView with Glide.
 */
package com.talbetix.smdd.b_client.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import java.io.File

object VideoUtil {

    /**
     * @desc 从相册选择视频
     */
    fun selectVideo(activity: Activity) {
        // Crop and compression are turned off, so the returned path points at the original video
        // file.
        pictureSelector(activity).enableCrop(false)
            .compress(false)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private fun pictureSelector(activity: Activity): PictureSelectionModel {
        val selector = PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofVideo())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .imageSpanCount(4) // 每行显示个数
            .selectionMode(PictureConfig.SINGLE) // 多选 or 单选
            .previewVideo(true) // 是否可预览视频
            .enablePreviewAudio(true) // 是否可播放音频
            .isCamera(false) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
            .isGif(false)// 是否显示gif图片
            .openClickSound(false)// 是否开启点击声音
            .previewEggs(true)
            .videoMinSecond(10)
        // The portrait lock is skipped only on API 26 (O); on every other API level the picker is
        // forced to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            selector.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        return selector
    }

    /**
     * Returns null for any other request code, for null data or for an empty selection; only the
     * first selected item is used.
     */
    fun onVideoBack(context: Context, requestCode: Int, data: Intent?, videoView: ImageView): File? {
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                var file: File? = null
                if (data != null) {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (selectList.isNotEmpty()) {
                        file = File(selectList[0].path)
                        // Glide center-crops the video file into videoView as a preview.
                        Glide.with(context).load(file).centerCrop().into(videoView)
                    }
                }
                return file
            }
        }
        return null
    }
}
