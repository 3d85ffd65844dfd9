package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Shrinks a picture for upload. */
public final class ImageCompressor {

    private static final int MAX_BYTES = 300 * 1024;

    private ImageCompressor() {
    }

    /**
     * Scales {@code bitmap} down to fit {@code maxWidth} x {@code maxHeight} (keeping its ratio,
     * never enlarging) and encodes it as JPEG, lowering the quality until it is about 300 KB.
     * With {@code recycle} the given bitmap is recycled. Null gives an empty array.
     */
    public static byte[] compress(Bitmap bitmap, int maxWidth, int maxHeight, boolean recycle) {
        if (bitmap == null) {
            return new byte[0];
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min(1f, Math.min((float) maxWidth / w, (float) maxHeight / h));
        Bitmap scaled = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true)
                : bitmap;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 30) {
            quality -= 10;
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }
        if (recycle && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
