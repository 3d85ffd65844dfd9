package unnamed;

import android.graphics.Bitmap;

/**
 * Bitmap effects that need no Context: a box blur of a given radius and a downscale that keeps
 * the aspect ratio. Both return a new bitmap and leave the input as it is; a null input gives
 * null.
 */
public final class BitmapEffects {

    private BitmapEffects() {
    }

    /** A blurred copy of input (box blur, radius in px); radius below 1 gives an unblurred copy. */
    public static Bitmap process(Bitmap input, int radius) {
        if (input == null) {
            return null;
        }
        Bitmap out = input.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blurPass(pixels, tmp, w, h, radius, 1, w);
        blurPass(tmp, pixels, h, w, radius, w, 1);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each line of src into dst over a window of 2 * radius + 1 pixels (edges repeat).
     * len pixels a line, lines lines; step moves along a line and lineStep to the next line.
     */
    private static void blurPass(int[] src, int[] dst, int len, int lines, int radius, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[base + clamp(i, len) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int pOut = src[base + clamp(i - radius, len) * step];
                int pIn = src[base + clamp(i + radius + 1, len) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    /** input scaled down so its longer side is at most maxSide px; a smaller input is copied as is. */
    public static Bitmap scale(Bitmap input, int maxSide) {
        if (input == null) {
            return null;
        }
        int w = input.getWidth();
        int h = input.getHeight();
        int longer = Math.max(w, h);
        if (maxSide <= 0 || longer <= maxSide) {
            return input.copy(input.getConfig() != null ? input.getConfig() : Bitmap.Config.ARGB_8888, false);
        }
        float ratio = (float) maxSide / longer;
        return Bitmap.createScaledBitmap(input, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
    }
}
