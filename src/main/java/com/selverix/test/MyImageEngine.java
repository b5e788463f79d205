/*
 * An image loader for the EasyPhotos picker: a single lazily created instance that sends every
 * photo and GIF path to the xUtils image binder. GIFs, whether loaded as a bitmap or animated, are
 * bound the same way as photos, and getCacheBitmap returns null for any path.
 */
package com.selverix.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.huantansheng.easyphotos.engine.ImageEngine;

import org.xutils.x;

/**
 * 类描述：EasyPhotos的图片加载引擎
 **/
public class MyImageEngine implements ImageEngine {

    private static MyImageEngine instance;

    private MyImageEngine() {
    }

    /**
     * Creates the instance on the first call, checking again inside the class lock so that two
     * threads do not both build one; later calls return the same object.
     */
    public static MyImageEngine getInstance() {
        if (instance == null) {
            synchronized (MyImageEngine.class) {
                if (instance == null) {
                    instance = new MyImageEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadPhoto(Context context, String photoPath, ImageView imageView) {
        x.image().bind(imageView, photoPath);
    }

    @Override
    public void loadGifAsBitmap(Context context, String gifPath, ImageView imageView) {
        x.image().bind(imageView, gifPath);
    }

    @Override
    public void loadGif(Context context, String gifPath, ImageView imageView) {
        x.image().bind(imageView, gifPath);
    }

    @Override
    public Bitmap getCacheBitmap(Context context, String path, int maxWidth, int maxHeight) throws Exception {
        return null;
    }


}
