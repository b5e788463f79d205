// Stand-in for the com.huantansheng EasyPhotos library (not served here): createAlbum(...)
// .setFileProviderAuthority(...).start(requestCode) opens AlbumActivity for a result; the
// chosen path comes back as the String ArrayList extra RESULT_PATHS. The stand-in album offers
// no camera entry (the camera is a device that is not here), so showCamera and the FileProvider
// authority, which only the camera would use, are accepted and ignored.
package com.huantansheng.easyphotos;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.engine.ImageEngine;

public class EasyPhotos {

    public static final String RESULT_PATHS = "keyOfEasyPhotosResultPaths";

    /** The engine the album draws thumbnails with (an engine is not Parcelable). */
    static ImageEngine imageEngine;

    public static Builder createAlbum(Activity activity, boolean showCamera, ImageEngine engine) {
        return new Builder(activity, engine);
    }

    public static class Builder {
        private final Activity activity;
        private final ImageEngine engine;

        Builder(Activity activity, ImageEngine engine) {
            this.activity = activity;
            this.engine = engine;
        }

        public Builder setFileProviderAuthority(String authority) {
            return this;   // only the camera would share files through it
        }

        public void start(int requestCode) {
            imageEngine = engine;
            activity.startActivityForResult(new Intent(activity, AlbumActivity.class), requestCode);
        }
    }
}
