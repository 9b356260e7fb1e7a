/*
 * Opens an image picker with preset options and reads back the chosen image. selectPortrait and
 * selectPicture both start from the shared pictureSelector builder. That builder opens the gallery
 * for images with Glide loading and requests portrait orientation except on API 26. selectPortrait
 * then adds crop and compression settings, while selectPicture leaves them off. Each launches for
 * a result under a request code. The activity's result callback must pass onPicBack the same code,
 * or none for the default, to turn the returned data into a File and optionally show it in an
 * ImageView.
 */
package com.talbetix.smdd.b_client.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import java.io.File

object PictureUtil {

    /**
     * Crops to a 1:1, 200 by 200 frame and compresses into the app's external files folder. maxNum
     * only switches between single and multiple mode, since maxSelectNum is not set here. Results
     * come back under PictureConfig.CHOOSE_REQUEST.
     */
    fun selectPortrait(activity: Activity, maxNum: Int = 1) {
        pictureSelector(activity)
            .enableCrop(true)
            .compress(true)
            .withAspectRatio(1, 1)
            .hideBottomControls(true)
            .compressSavePath(activity.getExternalFilesDir("")!!.absolutePath)
            .freeStyleCropEnabled(false)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .showCropGrid(true)
            .openClickSound(false)
            .previewEggs(false)
            .cutOutQuality(90)
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .synOrAsy(true) // 同步true或异步false 压缩
            .cropWH(200, 200) // 裁剪宽高
            .rotateEnabled(false) // 裁剪是否可旋转图片
            .scaleEnabled(true) // 裁剪是否可放大缩小图片
            .isDragFrame(false)
            .selectionMode(if (maxNum != 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Skips crop and compression, so the result's path is the original image. A null code falls
     * back to CHOOSE_REQUEST; for example, maxNum = 3 allows three images under the default code.
     */
    fun selectPicture(activity: Activity, code: Int? = null, maxNum: Int = 1) {
        pictureSelector(activity)
            .maxSelectNum(maxNum)
            .selectionMode(if (maxNum != 1) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
            .enableCrop(false)
            .compress(false)
            .forResult(code ?: PictureConfig.CHOOSE_REQUEST)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun pictureSelector(activity: Activity): PictureSelectionModel {
        return PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .loadImageEngine(GlideEngine.createGlideEngine()) // 外部传入图片加载引擎，必传项
            .isWithVideoImage(true) // 图片和视频是否可以同选,只在ofAll模式下有效
            .isUseCustomCamera(false) // 是否使用自定义相机
            .isWeChatStyle(false) // 是否开启微信图片选择风格
            .isMultipleSkipCrop(false) // 多图裁剪时是否支持跳过
            .imageSpanCount(4) //每行显示个数
            .isReturnEmpty(false) // 未选择数据时点击按钮是否可以返回
            .isNotPreviewDownload(false) // 预览图片长按是否可以下载
            .previewImage(false) // 是否可预览图片
            .isCamera(false) // 是否显示拍照按钮
            .isZoomAnim(true) // 图片列表点击缩放效果
            .isGif(false) // 是否显示gif图片
            .apply {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                }
            }
    }

    fun onPicBack(
        activity: Activity, requestCode: Int, data: Intent?,
        imageView: ImageView? = null, isHead: Boolean, code: Int? = null
    ): File? {
        when (requestCode) {
            // The branch matches the given code, or CHOOSE_REQUEST when none is given, so it must
            // equal the code that started the picker; any other request code returns null.
            code ?: PictureConfig.CHOOSE_REQUEST -> {
                var file: File? = null
                // A missing result Intent returns null before the selection is read.
                data ?: return null
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Portrait results need the compressed file, which only selectPortrait asks for.
                // If the first item was not compressed or has no compressPath, null is returned.
                // Only the first selected item is ever used, in either branch.
                if (isHead) {
                    if (!selectList[0].isCompressed || selectList[0].compressPath == null) {
                        return null
                    }
                    LogKt.Log_e(selectList[0].compressPath)
                    file = File(selectList[0].compressPath)
                    // DiskCacheStrategy.NONE makes Glide read the file itself instead of a
                    // disk-cached copy, and CircleCrop shows it as a round avatar.
                    imageView?.let {
                        Glide.with(activity).load(file).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(CircleCrop()).into(it)
                    }
                } else {
                    // Other picks use the item's original path and a centre-cropped preview; an
                    // empty list leaves file null.
                    if (selectList.size > 0) {
                        file = File(selectList[0].path)
                        imageView?.let {
                            Glide.with(activity).load(file).diskCacheStrategy(DiskCacheStrategy.NONE)
                                .centerCrop().into(it)
                        }
                    }
                }
                return file
            }

            else -> return null
        }
    }

}
