// Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage (an image to share, given
// as a URL or path, a Bitmap, or a drawable resource id).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {
    private final Object source;
    /** How a Bitmap source is encoded for sending (PNG keeps transparency). */
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public UMImage(Context context, String urlOrPath) {
        this.source = urlOrPath;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.source = bitmap;
    }

    public UMImage(Context context, int resId) {
        this.source = resId;
    }
}
