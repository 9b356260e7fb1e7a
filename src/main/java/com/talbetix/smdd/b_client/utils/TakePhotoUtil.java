package com.talbetix.smdd.b_client.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera helpers: a file Uri for the camera to write into, and a compressed JPEG copy of the photo.
 */
public class TakePhotoUtil {

    private static final String AUTHORITY = "com.talbetix.smdd.b_client.file_provider";

    //压缩后图片的最长边
    private static final int MAX_SIDE = 1280;

    private static File photoDir(Activity activity) {
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File photos = new File(dir, "photo");
        if (!photos.exists()) {
            photos.mkdirs();
        }
        return photos;
    }

    /**
     * A content Uri (through the app's FileProvider) for a new image file in the external cache.
     */
    public static Uri getOutputMediaFileUri(Activity activity) {
        File file = new File(photoDir(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
        return FileProvider.getUriForFile(activity, AUTHORITY, file);
    }

    /**
     * Decodes the image at uri (scaled down so its longest side is about MAX_SIDE), writes it as a JPEG
     * and returns that file; null when the image cannot be read or written.
     */
    public static File bitmapCompress(Uri uri, Activity activity) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(input, null, bounds);
            }
            int sampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream input = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(input, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            File file = new File(photoDir(activity), "COMPRESS_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream output = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
            }
            bitmap.recycle();
            return file;
        } catch (Exception e) {
            LogKt.INSTANCE.Log_e("", e);
            return null;
        }
    }
}
