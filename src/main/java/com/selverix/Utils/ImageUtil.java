/*
 * Turns a picked image Uri into a file path. Uris that are file or have no scheme give their path
 * directly. Content uris first try the MediaStore DATA column through getDataColumn, then fall
 * back to rebuilding a path from the uri's segments.
 */
package com.selverix.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * File path of a picked image Uri.
 */
public class ImageUtil {

    /**
     * file:// gives its path. content:// gives the MediaStore DATA column, or, for a file-provider
     * uri (content://authority/root-name/path), the path after the root name when that file exists.
     * Anything else gives null.
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri with no scheme is treated as a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        String path = getDataColumn(context, uri);
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1) {
            File file = new File("/" + TextUtils.join("/", segments.subList(1, segments.size())));
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // moveToFirst is false for an empty cursor, so a query with no rows ends as null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the provider does not expose the DATA column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // A failed query is logged and ends as null, which lets the caller move on to the
            // segment fallback.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
