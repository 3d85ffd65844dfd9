package unnamed;

import android.widget.ImageView;

/** Picture loading under the name some screens use; see {@link ImageLoader}. */
public final class ImageLoadHelper {

    private ImageLoadHelper() {
    }

    public static void load(Object model, int placeholder, ImageView view) {
        ImageLoader.load(model, placeholder, view);
    }

    /** A head picture (the view itself may be round). */
    public static void loadAvatar(Object model, int placeholder, ImageView view) {
        ImageLoader.load(model, placeholder, view);
    }

    public static void loadWithSize(Object model, int placeholder, int width, int height, ImageView view) {
        ImageLoader.load(model, placeholder, width, height, view);
    }

    public static void loadRoundImage(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        ImageLoader.loadRoundImage(model, placeholder, radius, width, height, view);
    }
}
