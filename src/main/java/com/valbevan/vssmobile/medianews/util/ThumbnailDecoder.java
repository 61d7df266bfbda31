package com.valbevan.vssmobile.medianews.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes album pictures at a reduced size.
 */
public class ThumbnailDecoder {

    /**
     * Decodes the file at path with the largest power-of-two reduction that still covers reqWidth
     * x reqHeight, then halves further while it exceeds maxWidth x maxHeight. Returns null when
     * the file cannot be decoded.
     */
    public static Bitmap decode(String path, int reqWidth, int reqHeight, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        while (opts.outWidth / sample > maxWidth || opts.outHeight / sample > maxHeight) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
