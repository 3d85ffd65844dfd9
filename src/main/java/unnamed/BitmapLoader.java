package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes a local picture file at about the size it is shown. */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * The picture at {@code path} (a "file://" prefix is allowed), sampled down by powers of two
     * while it stays at least {@code reqWidth} x {@code reqHeight}; null when it can't be read.
     */
    public static Bitmap decode(String path, int reqWidth, int reqHeight) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        String file = path.startsWith("file://") ? path.substring("file://".length()) : path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file, options);
    }

    public static Bitmap load(String path, int reqWidth, int reqHeight) {
        return decode(path, reqWidth, reqHeight);
    }
}
