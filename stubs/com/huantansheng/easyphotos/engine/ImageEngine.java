// Stand-in for the com.huantansheng EasyPhotos library (not served here): ImageEngine, the image
// loader the album draws its thumbnails with (implemented by the app's test.MyImageEngine).
package com.huantansheng.easyphotos.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageEngine {

    void loadPhoto(Context context, String photoPath, ImageView imageView);

    void loadGifAsBitmap(Context context, String gifPath, ImageView imageView);

    void loadGif(Context context, String gifPath, ImageView imageView);

    Bitmap getCacheBitmap(Context context, String path, int maxWidth, int maxHeight) throws Exception;
}
