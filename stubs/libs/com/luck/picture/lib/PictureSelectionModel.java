// Stand-in for the PictureSelector 2.5.x library (outside code that can't be had here): only the members this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * The picker's settings. forResult hands the pick to the system content picker for the mime type;
 * the settings that shape the result (crop, compress) are kept for obtainMultipleResult. Settings
 * of the library's own gallery screen (span count, preview, sounds, ...) have nothing to act on.
 */
public class PictureSelectionModel {

    private final PictureSelector selector;
    final int chooseMode;
    int selectionMode = PictureConfig.MULTIPLE;
    int maxSelectNum = 9;
    boolean enableCrop;
    boolean compress;
    int aspectRatioX;
    int aspectRatioY;
    int cropWidth;
    int cropHeight;
    String compressSavePath;
    int cutOutQuality = 90;
    int minimumCompressSize = 100;

    PictureSelectionModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel loadImageEngine(ImageEngine engine) { return this; }

    public PictureSelectionModel isWithVideoImage(boolean enabled) { return this; }

    public PictureSelectionModel isUseCustomCamera(boolean enabled) { return this; }

    public PictureSelectionModel isWeChatStyle(boolean enabled) { return this; }

    public PictureSelectionModel isMultipleSkipCrop(boolean enabled) { return this; }

    public PictureSelectionModel imageSpanCount(int count) { return this; }

    public PictureSelectionModel isReturnEmpty(boolean enabled) { return this; }

    public PictureSelectionModel isNotPreviewDownload(boolean enabled) { return this; }

    public PictureSelectionModel previewImage(boolean enabled) { return this; }

    public PictureSelectionModel previewVideo(boolean enabled) { return this; }

    public PictureSelectionModel enablePreviewAudio(boolean enabled) { return this; }

    public PictureSelectionModel isCamera(boolean enabled) { return this; }

    public PictureSelectionModel isZoomAnim(boolean enabled) { return this; }

    public PictureSelectionModel isGif(boolean enabled) { return this; }

    public PictureSelectionModel sizeMultiplier(float multiplier) { return this; }

    public PictureSelectionModel openClickSound(boolean enabled) { return this; }

    public PictureSelectionModel previewEggs(boolean enabled) { return this; }

    public PictureSelectionModel videoMinSecond(int seconds) { return this; }

    public PictureSelectionModel setRequestedOrientation(int orientation) { return this; }

    public PictureSelectionModel hideBottomControls(boolean hide) { return this; }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) { return this; }

    public PictureSelectionModel circleDimmedLayer(boolean enabled) { return this; }

    public PictureSelectionModel showCropFrame(boolean enabled) { return this; }

    public PictureSelectionModel showCropGrid(boolean enabled) { return this; }

    public PictureSelectionModel synOrAsy(boolean sync) { return this; }

    public PictureSelectionModel rotateEnabled(boolean enabled) { return this; }

    public PictureSelectionModel scaleEnabled(boolean enabled) { return this; }

    public PictureSelectionModel isDragFrame(boolean enabled) { return this; }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel cropWH(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        compressSavePath = path;
        return this;
    }

    public PictureSelectionModel cutOutQuality(int quality) {
        cutOutQuality = quality;
        return this;
    }

    /** Files smaller than this many KB are not compressed: the original stands as the compressed copy. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        minimumCompressSize = kb;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(chooseMode == PictureMimeType.ofVideo() ? "video/*" : "image/*");
        // EXTRA_ALLOW_MULTIPLE puts no cap on how many items the system picker returns.
        // maxSelectNum and single mode are applied only later, when obtainMultipleResult reads the
        // result, not while the user picks as in the library's own screen.
        if (selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        // The library carries the pick back in the result Intent. This stub instead keeps its
        // settings in a static field, so a second forResult before the first result is read
        // replaces the settings that the first pick is shaped by.
        PictureSelector.pending = this;
        activity.startActivityForResult(intent, requestCode);
    }
}
