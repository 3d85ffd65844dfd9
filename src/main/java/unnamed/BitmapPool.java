/*
 * Contract for a pool of Bitmaps keyed by width, height and config, where get and removeLast may
 * return null.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public interface BitmapPool {
    String getKeyForSize(int width, int height, Bitmap.Config config);

    String getKey(Bitmap bitmap);

    void put(Bitmap bitmap);

    int getSize(Bitmap bitmap);

    @Nullable
    Bitmap get(int width, int height, Bitmap.Config config);

    @Nullable
    Bitmap removeLast();
}
