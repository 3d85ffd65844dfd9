/*
 * Passes plain, sized and rounded picture loads on to ImageLoader with the same arguments, so each
 * call behaves exactly as the matching ImageLoader call does.
 */
package unnamed;

import android.widget.ImageView;

/** Picture loading under the name some screens use; see {@link ImageLoader}. */
public final class ImageLoadUtil {

    private ImageLoadUtil() {
    }

    public static void load(Object model, int placeholder, ImageView view) {
        ImageLoader.load(model, placeholder, view);
    }

    public static void loadImage(Object model, int placeholder, int width, int height, ImageView view) {
        // The fixed size applies only when both width and height are above 0.
        ImageLoader.loadImage(model, placeholder, width, height, view);
    }

    public static void loadRoundImage(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        ImageLoader.loadRoundImage(model, placeholder, radius, width, height, view);
    }
}
