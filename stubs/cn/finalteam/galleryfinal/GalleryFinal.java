// Stand-in for the cn.finalteam GalleryFinal library (not served here): a static API that opens
// a picker over the image files on the device (PhotoPickActivity) and hands the chosen files to a
// callback. The camera is a device that is not here: openCamera "takes" a photo by writing a
// small solid-colour PNG into the app's external files dir (cache dir if there is none) and
// reports it at once, so the upload flow runs. A picker closed without a choice calls
// onHanlderFailure with a message.
package cn.finalteam.galleryfinal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.finalteam.galleryfinal.model.PhotoInfo;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    // The API is static, so the open request waits here for the picker's answer.
    private static OnHanlderResultCallback pendingCallback;
    private static int pendingRequestCode;

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        openGallery(requestCode, 1, false, callback);
    }

    public static void openGalleryMuti(int requestCode, int maxSize, OnHanlderResultCallback callback) {
        openGallery(requestCode, Math.max(1, maxSize), true, callback);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        Context context = currentApplication();
        if (context == null) {
            callback.onHanlderFailure(requestCode, "无法打开相机");
            return;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = context.getCacheDir();
        File photo = new File(dir, "camera_" + System.currentTimeMillis() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 136, 0));
        try {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(photo);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            callback.onHanlderFailure(requestCode, "拍照失败");
            return;
        }
        callback.onHanlderSuccess(requestCode,
                new ArrayList<>(Collections.singletonList(new PhotoInfo(photo.getAbsolutePath()))));
    }

    private static void openGallery(int requestCode, int maxSize, boolean multi, OnHanlderResultCallback callback) {
        Context context = currentApplication();
        if (context == null) {
            callback.onHanlderFailure(requestCode, "无法打开相册");
            return;
        }
        pendingCallback = callback;
        pendingRequestCode = requestCode;
        Intent intent = new Intent(context, PhotoPickActivity.class)
                .putExtra(PhotoPickActivity.EXTRA_MULTI, multi)
                .putExtra(PhotoPickActivity.EXTRA_MAX_SIZE, maxSize)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Called once by the picker: the chosen files, or null / empty when closed without a choice. */
    static void deliver(List<PhotoInfo> picked) {
        OnHanlderResultCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) return;
        if (picked == null || picked.isEmpty()) {
            callback.onHanlderFailure(pendingRequestCode, "没有选择图片");
        } else {
            callback.onHanlderSuccess(pendingRequestCode, picked);
        }
    }

    /** The callers pass no Context: take the running Application from the framework. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
