/*
 * Bitmap pool that files bitmaps under a key of exact width, height and config, so get returns
 * only a bitmap whose three attributes all match the request. Keys come from a KeyPool that reuses
 * Key objects instead of allocating one per lookup. The bitmaps sit in an LruCache whose
 * removeLast supplies the eviction candidate. describe builds the readable strings used by getKey,
 * getKeyForSize and toString.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.VisibleForTesting;

public class AttributeStrategy implements BitmapPool {
    public final KeyPool keyPool = new KeyPool();
    public final LruCache<Key, Bitmap> groupedMap = new LruCache<Key, Bitmap>();


    @Override
    public void put(Bitmap bitmap) {
        // A pooled key is refilled with this bitmap's attributes; equal attributes give equal
        // keys, so bitmaps of the same shape land in the same group.
        Key key = keyPool.get(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        groupedMap.put(key, bitmap);
    }


    @Override
    public Bitmap get(int width, int height, Bitmap.Config format) {
        // The lookup uses the same key scheme as put, so a 100x100 ARGB_8888 request never matches
        // a 100x100 RGB_565 bitmap.
        Key key = keyPool.get(width, height, format);

        return groupedMap.get(key);
    }


    @Override
    public String getKey(Bitmap bitmap) {
        return describe(bitmap);
    }


    @Override
    public String getKeyForSize(int width, int height, Bitmap.Config format) {
        return describe(width, height, format);
    }


    @Override
    public int getSize(Bitmap bitmap) {
        return BitmapUtil.getBitmapSize(bitmap);
    }

    @Override
    public Bitmap removeLast() {
        return groupedMap.removeLast();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AttributeStrategy:\n  ");
        sb.append(groupedMap);
        return sb.toString();
    }

    public static String describe(int width, int height, Bitmap.Config config) {
        // Example: 100, 50 and ARGB_8888 give "[100x50], ARGB_8888".
        return "[" + width + "x" + height + "], " + config;
    }

    public static String describe(Bitmap bitmap) {
        return describe(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    @VisibleForTesting
    public static class KeyPool extends Pool<Key> {

        /**
         * acquire returns a reused or new Key, and init overwrites all three fields, so no values
         * from an earlier use remain.
         */
        public Key get(int width, int height, Bitmap.Config config) {
            Key result = acquire();
            result.init(width, height, config);
            return result;
        }


        @Override
        public Key create() {
            return new Key(this);
        }
    }


    @VisibleForTesting
    public static class Key implements Poolable {
        public final KeyPool pool;
        public int width;
        public int height;
        public Bitmap.Config config;


        public Key(KeyPool pool) {
            this.pool = pool;
        }


        public void init(int width, int height, Bitmap.Config config) {
            this.width = width;
            this.height = height;
            this.config = config;
        }


        @Override
        public boolean equals(Object o) {
            if (o instanceof Key) {
                Key other = (Key) o;

                // config is compared by reference, which matches the enum constants of
                // Bitmap.Config.
                return width == other.width
                        && height == other.height
                        && config == other.config;
            }
            return false;
        }


        @Override
        public int hashCode() {
            // 31-multiplier hash over the same fields that equals compares; width 2, height 3 and
            // a null config give 31*2+3 = 65, then 31*65+0 = 2015.
            int result = width;
            result = 31 * result + height;
            result = 31 * result + (config != null ? config.hashCode() : 0);
            return result;
        }


        @Override
        public void offer() {
            // Hands this key back to the pool that created it, for reuse by a later get.
            pool.release(this);
        }


        @Override
        public String toString() {
            return describe(width, height, config);
        }
    }
}
