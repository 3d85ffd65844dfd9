package com.dalronia.carrytreasure.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes local pictures at reduced size. */
public class PictureUtil {

    private PictureUtil() {
    }

    /** The picture at path, sampled down to about reqWidth x reqHeight; null if unreadable. */
    public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
