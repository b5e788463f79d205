/*
 * Measures and empties the internal and external cache dirs. getCacheSize sums both trees
 * recursively and formats the byte total; clearAllCache deletes the contents of both. Only file
 * lengths count toward the size, and a null or missing dir counts as 0 and is skipped when
 * clearing.
 */
package com.selverix.Utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's cache dirs (getCacheDir and getExternalCacheDir).
 */
public class DataCleanUtils {

    /**
     * The size of both cache dirs as text, e.g. "0KB", "12.5KB", "1.2MB".
     */
    public static String getCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null when external storage is unavailable, and
        // getFolderSize turns that into 0.
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /**
     * Deletes the contents of both cache dirs.
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null on an I/O error or denied access, so such a dir adds 0.
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside dir; the dir itself stays.
     */
    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are removed first because File.delete fails on a non-empty directory.
                deleteDir(f);
            }
            f.delete();
        }
    }

    /**
     * Input is in bytes. Example: 1536 gives 1.5KB, and 5242880 gives 5120 KB, which divides to
     * 5MB. Anything under 1024 bytes still reports KB, so 512 bytes shows as 0.5KB.
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1024) {
            return format(kiloByte) + "KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1024) {
            return format(megaByte) + "MB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1024) {
            return format(gigaByte) + "GB";
        }
        return format(gigaByte / 1024) + "TB";
    }

    private static String format(double value) {
        // Double.toString keeps the decimal as printed before it is rounded half up to two places.
        // stripTrailingZeros turns 1.50 into 1.5, and toPlainString prints 100.00, stripped to
        // 1E+2, as 100.
        BigDecimal result = new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return result.stripTrailingZeros().toPlainString();
    }
}
