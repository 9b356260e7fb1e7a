// Stand-in for the PictureSelector 2.5.x library (outside code that can't be had here): only the members this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images or videos through the system content picker (see PictureSelectionModel.forResult)
 * and reads the pick back from the returned Intent as LocalMedia entries with file paths.
 */
public final class PictureSelector {

    /** The settings of the last pick started, which shape its result. */
    static PictureSelectionModel pending;
    private static Context appContext;

    private final WeakReference<Activity> activity;

    private PictureSelector(Activity activity) {
        this.activity = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(this, chooseMode);
    }

    Activity getActivity() {
        return activity.get();
    }

    /**
     * The library only reads back the list its own screen put into the result Intent. This stub
     * builds the list here instead, copying content into the cache, reading video durations and
     * compressing on the calling thread, so a call can block on file work.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        PictureSelectionModel config = pending;
        for (Uri uri : uris) {
            if (config != null && config.selectionMode != PictureConfig.MULTIPLE
                    && !result.isEmpty()) break;
            if (config != null && result.size() >= config.maxSelectNum) break;
            LocalMedia media = new LocalMedia();
            media.setPath(filePath(uri));
            String type = appContext == null ? null : appContext.getContentResolver().getType(uri);
            boolean video = (type != null && type.startsWith("video/"))
                    || (config != null && config.chooseMode == PictureMimeType.ofVideo());
            if (video) {
                media.setDuration(videoDuration(media.getPath()));
            } else if (config != null && config.compress) {
                compress(media, config);
            }
            result.add(media);
        }
        return result;
    }

    /** A file path for the picked Uri: its own for file Uris, the media store's, or a copy in the cache. */
    private static String filePath(Uri uri) {
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (appContext == null) return uri.toString();
        ContentResolver resolver = appContext.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (Exception ignored) {
            // no DATA column: copy the content below
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File copy = new File(dir, System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) return uri.toString();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            return uri.toString();
        }
    }

    private static long videoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }

    /**
     * Makes the compressed copy: cropped to the aspect ratio and scaled to the crop size when crop
     * is on, saved as JPEG at the cut-out quality. A small uncropped file stands as its own copy.
     */
    private static void compress(LocalMedia media, PictureSelectionModel config) {
        File source = new File(media.getPath());
        if (!config.enableCrop && source.length() < config.minimumCompressSize * 1024L) {
            media.setCompressPath(media.getPath());
            media.setCompressed(true);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(media.getPath());
        if (bitmap == null) return;
        // This crop is a centred cut to the aspect ratio, with no crop screen, and it runs only
        // when compress is on. Its output lands in compressPath, while the library lets the user
        // crop on its crop screen and sets the cut path.
        if (config.enableCrop && config.aspectRatioX > 0 && config.aspectRatioY > 0) {
            int width = bitmap.getWidth();
            int height = width * config.aspectRatioY / config.aspectRatioX;
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = height * config.aspectRatioX / config.aspectRatioY;
            }
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
        }
        if (config.enableCrop && config.cropWidth > 0 && config.cropHeight > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, config.cropWidth, config.cropHeight, true);
        }
        File dir = config.compressSavePath != null ? new File(config.compressSavePath)
                : new File(appContext.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File target = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, config.cutOutQuality, out);
            media.setCompressPath(target.getAbsolutePath());
            media.setCompressed(true);
        } catch (Exception ignored) {
            // left uncompressed
        }
    }
}
