// Stand-in for the com.uuzuche lib_zxing library (not served here): CodeUtils draws a QR code
// bitmap and reads one from an image file, both with ZXing core (served).
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class CodeUtils {

    /** Extras of the result Intent of {@link CaptureActivity}. */
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_STRING = "result_string";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;

    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }

    /**
     * A w x h black-on-white QR code of text, with logo (if not null) drawn in the middle at a
     * fifth of the width. Returns null for empty text or a size too small for the code.
     */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        if (text == null || text.isEmpty() || w <= 0 || h <= 0) return null;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // A logo hides modules, so use the highest error correction then.
            hints.put(EncodeHintType.ERROR_CORRECTION,
                    logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            if (logo != null) {
                int size = Math.min(w, h) / 5;
                int left = (w - size) / 2, top = (h - size) / 2;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            }
            return bitmap;
        } catch (Exception e) {   // WriterException, or IllegalArgumentException for a bad size
            return null;
        }
    }

    /** Reads a QR code from the image file at path; the callback gets the picture and the text. */
    public static void analyzeBitmap(String path, AnalyzeCallback callback) {
        Bitmap bitmap = null;
        if (path != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);
            opts.inSampleSize = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > 2000) {
                opts.inSampleSize *= 2;   // keeps very large photos within memory
            }
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, opts);
        }
        String text = bitmap == null ? null : decode(bitmap);
        if (text != null) {
            callback.onAnalyzeSuccess(bitmap, text);
        } else {
            callback.onAnalyzeFailed();
        }
    }

    private static String decode(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        LuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        BinaryBitmap[] attempts = {new BinaryBitmap(new HybridBinarizer(source)),
                new BinaryBitmap(new GlobalHistogramBinarizer(source))};
        for (BinaryBitmap attempt : attempts) {
            try {
                Result result = reader.decodeWithState(attempt);
                return result.getText();
            } catch (Exception e) {   // NotFoundException: try the next binarizer
                reader.reset();
            }
        }
        return null;
    }
}
