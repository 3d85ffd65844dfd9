package unnamed;

import android.content.Context;
import android.widget.ImageView;

/**
 * A screen's picture loader (URL or local path into an image view), kept as a field by the
 * screens that load many pictures; the loading itself is {@link ImageLoader}'s.
 */
public class ImageDisplayHelper {

    public ImageDisplayHelper(Context context) {
    }

    public void displayImage(String pathOrUrl, ImageView view) {
        ImageLoader.load(pathOrUrl, view);
    }

    public void loadImage(String pathOrUrl, ImageView view) {
        ImageLoader.load(pathOrUrl, view);
    }

    public static void load(String pathOrUrl, ImageView view) {
        ImageLoader.load(pathOrUrl, view);
    }
}
