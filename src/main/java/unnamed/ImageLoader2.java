package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;

/**
 * The older face of {@link ImageLoader} whose calls also name the context. The picture is
 * bound to the view's own lifecycle, so the context is not needed; sizes and radii are in px.
 */
public final class ImageLoader2 {

    private ImageLoader2() {
    }

    public static void load(Context context, Object model, int placeholder, ImageView view) {
        ImageLoader.load(model, placeholder, view);
    }

    public static void load(Context context, Object model, int placeholder, int width, int height, ImageView view) {
        ImageLoader.load(model, placeholder, width, height, view);
    }

    public static void load(Context context, Object model, int placeholder, int radius, int width, int height,
                            ImageView view) {
        ImageLoader.load(model, placeholder, radius, width, height, view);
    }

    public static void loadImage(Context context, Object model, int placeholder, ImageView view) {
        ImageLoader.load(model, placeholder, view);
    }

    public static void loadImage(Context context, Object model, int placeholder, int width, int height, ImageView view) {
        ImageLoader.load(model, placeholder, width, height, view);
    }

    public static void loadImage(Context context, Object model, int placeholder, int radius, int width, int height,
                                 ImageView view) {
        ImageLoader.load(model, placeholder, radius, width, height, view);
    }

    public static void display(Context context, Object model, int placeholder, int radius, int width, int height,
                               ImageView view) {
        ImageLoader.load(model, placeholder, radius, width, height, view);
    }

    public static void displayImage(Context context, Object model, int placeholder, int radius, int width, int height,
                                    ImageView view) {
        ImageLoader.load(model, placeholder, radius, width, height, view);
    }

    public static void loadRound(Context context, Object model, int placeholder, int radius, int width, int height,
                                 ImageView view) {
        ImageLoader.load(model, placeholder, radius, width, height, view);
    }

    public static void loadRoundImage(Context context, Object model, int placeholder, int radius, int width, int height,
                                      ImageView view) {
        ImageLoader.load(model, placeholder, radius, width, height, view);
    }

    public static void loadRounded(Context context, Object model, int placeholder, int radius, int width, int height,
                                   ImageView view) {
        ImageLoader.load(model, placeholder, radius, width, height, view);
    }

    public static void loadRoundedImage(Context context, Object model, int placeholder, int radius, int width,
                                        int height, ImageView view) {
        ImageLoader.load(model, placeholder, radius, width, height, view);
    }

    public static void loadSized(Context context, Object model, int placeholder, int width, int height, ImageView view,
                                 RequestListener<Drawable> listener) {
        ImageLoader.loadWithSize(model, placeholder, width, height, view, listener);
    }

    public static void loadFile(Context context, Object file, int placeholder, int width, int height, ImageView view,
                                RequestListener<Drawable> listener) {
        ImageLoader.loadWithSize(file, placeholder, width, height, view, listener);
    }

    public static void loadUrl(Context context, Object model, int placeholder, int width, int height, ImageView view,
                               RequestListener<Drawable> listener) {
        ImageLoader.loadWithSize(model, placeholder, width, height, view, listener);
    }

    public static void loadWithListener(Context context, Object model, int placeholder, int width, int height,
                                        ImageView view, RequestListener<Drawable> listener) {
        ImageLoader.loadWithSize(model, placeholder, width, height, view, listener);
    }

    /** A picture shown at {@code width} wide, its height following the picture's ratio. */
    public static void loadWithWidth(Object model, int placeholder, int width, ImageView view) {
        ImageLoader.loadFitWidth(model, placeholder, width, view);
    }

    public static String formatUrl(String url) {
        return ImageLoader.formatUrl(url);
    }
}
