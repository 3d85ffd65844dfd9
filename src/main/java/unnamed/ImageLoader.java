/*
 * Loads pictures into image views through Glide, and each entry point ends in one of three core
 * paths. The first is a plain request with an optional placeholder, fixed size and bitmap
 * transformation. The second also resizes the view to the picture's ratio, and the third loads a
 * GIF. Each path first checks that the view exists and that its activity is still alive. The many
 * public names are aliases over these paths, grouped as plain, sized, fit-to-width, file, rounded
 * and circular loads, and URL helpers turn relative server paths into full ones. Only pausing uses
 * the instance's context; every other method is static.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Picture loading on Glide. The model is whatever the caller has: a URL, a local path, a File
 * or a drawable resource id; it is loaded as given (relative server paths are not prefixed,
 * the URL helpers at the end do that). Sizes and radii are in pixels; a size of 0 or less
 * leaves Glide to size the picture to the view. The placeholder also shows on error.
 */
public class ImageLoader {

    /**
     * Context given at construction. Only setPauseWork reads it, and a null context makes that
     * call do nothing.
     */
    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /** Pauses (true) or resumes (false) this context's image requests, e.g. while a grid flings. */
    public void setPauseWork(boolean pause) {
        if (context == null) {
            return;
        }
        // Requests started under this context stay held until a later call with false resumes
        // them.
        if (pause) {
            Glide.with(context).pauseRequests();
        } else {
            Glide.with(context).resumeRequests();
        }
    }

    /* ===== core ===== */

    private static boolean usable(ImageView view) {
        // A null view cannot be loaded into, so every path that checks this returns without
        // starting a request.
        if (view == null) {
            return false;
        }
        Context context = view.getContext();
        Activity activity = DisplayUtil.findActivity(context);
        // When the view's context leads to an activity that is finishing or destroyed, loading is
        // skipped, so no request starts for a screen that is going away. When no activity is
        // found, the load goes ahead.
        return activity == null || !(activity.isFinishing() || activity.isDestroyed());
    }

    @SuppressWarnings("unchecked")
    private static void into(Object model, int placeholder, int width, int height,
                             Transformation<Bitmap> transformation, ImageView view,
                             RequestListener<Drawable> listener) {
        // Every load except loadGif passes through here. For an unusable view the method returns
        // at once, so a caller's listener is never called.
        if (!usable(view)) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // A placeholder id of 0 means none: the view then shows neither a picture while loading
        // nor a fallback on error.
        if (placeholder != 0) {
            options = options.placeholder(placeholder).error(placeholder);
        }
        // The size override applies only when both values are positive. With width 300 and height
        // 0, neither value is used and Glide sizes the picture to the view.
        if (width > 0 && height > 0) {
            options = options.override(width, height);
        }
        // The transformation works on the decoded bitmap, so the center crop, rounding or circle
        // crop shapes the picture itself and not the view.
        if (transformation != null) {
            options = options.transform(transformation);
        }
        // Glide.with(view) ties the request to the lifecycle of the view's screen, so the request
        // stops when that screen stops.
        RequestBuilder<Drawable> request = Glide.with(view).load(model).apply(options);
        // The optional listener learns of success or failure before Glide sets the result. If it
        // returns true, Glide does not set the picture itself.
        if (listener != null) {
            request = request.listener(listener);
        }
        // Starting a load into a view replaces any earlier request still pending on that view, so
        // recycled list cells do not show old pictures.
        request.into(view);
    }

    private static Transformation<Bitmap> rounded(int radius) {
        // A radius of 0 or less gives a plain center crop, so a fixed size still fills its box but
        // has square corners.
        if (radius <= 0) {
            return new CenterCrop();
        }
        // The crop runs first so that the corners are rounded on the final shape. With radius 16
        // and a 200 x 100 size, the picture is cut to 200 x 100 px and then gets 16 px corners.
        return new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius));
    }

    /**
     * Each corner takes its own radius in px, in clockwise order from the top left, and is applied
     * after a center crop. No size override is set.
     */
    private static Transformation<Bitmap> corners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return new MultiTransformation<>(new CenterCrop(),
                new GranularRoundedCorners(topLeft, topRight, bottomRight, bottomLeft));
    }

    /** Loads at the given width and sets the view's height so that the picture keeps its ratio. */
    private static void fitWidth(Object model, int placeholder, final int width, final ImageView view) {
        // Both sizes are 0, so the picture is fetched for the view as it is laid out. The listener
        // then sets the view's size from the loaded picture.
        into(model, placeholder, 0, 0, null, view, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object m, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object m, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // The drawable's own size is used only for its ratio, so any downscaling Glide has
                // done to fit the view does not change the result.
                int w = resource.getIntrinsicWidth();
                int h = resource.getIntrinsicHeight();
                // A width of 0 or less, or a picture with an unknown size, leaves the layout as it
                // is.
                if (width > 0 && w > 0 && h > 0) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    // A view that has no layout params yet is not resized, but the picture still
                    // loads.
                    if (params != null) {
                        params.width = width;
                        // The height keeps the picture's ratio: width 600 for a 1200 x 800 picture
                        // gives 600 * 800 / 1200 = 400. The product is taken as a long, so a large
                        // width times height cannot overflow an int before the division.
                        params.height = (int) ((long) width * h / w);
                        view.setLayoutParams(params);
                    }
                }
                // Returning false lets Glide put the picture into the view as usual after the
                // resize.
                return false;
            }
        });
    }

    /* ===== plain pictures ===== */

    public static void load(Object model, ImageView view) {
        into(model, 0, 0, 0, null, view, null);
    }

    public static void load(Object model, int placeholder, ImageView view) {
        into(model, placeholder, 0, 0, null, view, null);
    }

    /**
     * One int after the placeholder means a width, with the height computed from the picture. The
     * overload with one more int fixes both width and height instead.
     */
    public static void load(Object model, int placeholder, int width, ImageView view) {
        fitWidth(model, placeholder, width, view);
    }

    public static void load(Object model, int placeholder, int width, int height, ImageView view) {
        into(model, placeholder, width, height, null, view, null);
    }

    /**
     * The first int after the placeholder is a corner radius. A radius of 0 still center crops the
     * picture to the given size.
     */
    public static void load(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        into(model, placeholder, width, height, rounded(radius), view, null);
    }

    public static void loadImage(Object model, ImageView view) {
        into(model, 0, 0, 0, null, view, null);
    }

    public static void loadImage(Object model, int placeholder, ImageView view) {
        into(model, placeholder, 0, 0, null, view, null);
    }

    /**
     * The caller's listener is attached as given. This overload sets no size, so the picture loads
     * at the view's size.
     */
    public static void loadImage(Object model, int placeholder, ImageView view, RequestListener<Drawable> listener) {
        into(model, placeholder, 0, 0, null, view, listener);
    }

    /** A picture shown at {@code width} wide, its height following the picture's ratio. */
    public static void loadImage(Object model, int placeholder, int width, ImageView view) {
        fitWidth(model, placeholder, width, view);
    }

    public static void loadImage(Object model, int placeholder, int width, int height, ImageView view) {
        into(model, placeholder, width, height, null, view, null);
    }

    public static void loadImage(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        into(model, placeholder, width, height, rounded(radius), view, null);
    }

    /**
     * The display and displayImage overloads each forward to the load overload that takes the same
     * int arguments, and they behave the same way.
     */
    public static void display(Object model, ImageView view) {
        load(model, view);
    }

    public static void display(Object model, int placeholder, ImageView view) {
        load(model, placeholder, view);
    }

    public static void display(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void display(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        load(model, placeholder, radius, width, height, view);
    }

    public static void displayImage(Object model, ImageView view) {
        load(model, view);
    }

    public static void displayImage(Object model, int placeholder, ImageView view) {
        load(model, placeholder, view);
    }

    public static void displayImage(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void displayImage(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        load(model, placeholder, radius, width, height, view);
    }

    public static void displayWithPlaceholder(Object model, int placeholder, ImageView view) {
        load(model, placeholder, view);
    }

    public static void loadWithPlaceholder(Object model, int placeholder, ImageView view) {
        load(model, placeholder, view);
    }

    public static void loadWithPlaceholder(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    /**
     * Unlike the other aliases in this group, this one keeps a listener, so it calls into directly
     * with the size and the listener.
     */
    public static void loadWithPlaceholder(Object model, int placeholder, int width, int height, ImageView view,
                                           RequestListener<Drawable> listener) {
        into(model, placeholder, width, height, null, view, listener);
    }

    public static void loadWithDefault(Object model, int placeholder, ImageView view) {
        load(model, placeholder, view);
    }

    public static void loadInto(Object model, ImageView view) {
        load(model, view);
    }

    public static void loadGif(Object model, ImageView view) {
        // A GIF load uses no placeholder, size or transformation, and it starts only when the view
        // is usable.
        if (usable(view)) {
            Glide.with(view).asGif().load(model).into(view);
        }
    }

    /* ===== sized pictures (width x height in px) ===== */

    public static void displaySized(Object model, int placeholder, int width, int height, ImageView view) {
        // The sized aliases here apply width and height only when both are positive, as into
        // requires. Otherwise the picture loads at the view's size.
        load(model, placeholder, width, height, view);
    }

    public static void displayWithSize(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void displayResizedImage(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    /**
     * A head picture at a fixed size. Nothing here makes it round; loadCircle does that.
     */
    public static void loadAvatar(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    /**
     * This overload takes no size even though it sits in the sized group, so it loads at the
     * view's size.
     */
    public static void loadHeadImage(Object model, int placeholder, ImageView view) {
        load(model, placeholder, view);
    }

    public static void loadHeadImage(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void loadImageWithSize(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void loadPhoto(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void loadResized(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void loadResizedImage(Object model, int placeholder, int width, int height, ImageView view,
                                        RequestListener<Drawable> listener) {
        // This listener variant and the other two in the group go straight to into, so the
        // listener is kept along with the size.
        into(model, placeholder, width, height, null, view, listener);
    }

    public static void loadSized(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void loadSizedImage(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void loadWithSize(Object model, int placeholder, int width, int height, ImageView view) {
        load(model, placeholder, width, height, view);
    }

    public static void loadWithSize(Object model, int placeholder, int width, int height, ImageView view,
                                    RequestListener<Drawable> listener) {
        into(model, placeholder, width, height, null, view, listener);
    }

    public static void loadWithCallback(Object model, int placeholder, int width, int height, ImageView view,
                                        RequestListener<Drawable> listener) {
        into(model, placeholder, width, height, null, view, listener);
    }

    /* ===== pictures at a width, height from the picture's ratio ===== */

    public static void loadFitWidth(Object model, int placeholder, int width, ImageView view) {
        // This alias, the two after it and displayFile all resize the view through fitWidth. The
        // view needs layout params by the time the picture arrives, or its height does not change.
        fitWidth(model, placeholder, width, view);
    }

    public static void loadImageWithWidth(Object model, int placeholder, int width, ImageView view) {
        fitWidth(model, placeholder, width, view);
    }

    public static void loadGuideImage(Object model, int placeholder, int width, ImageView view) {
        fitWidth(model, placeholder, width, view);
    }

    public static void displayFile(File file, int placeholder, int width, ImageView view) {
        // The File is handed to Glide as the model, with no check here on whether it exists.
        fitWidth(file, placeholder, width, view);
    }

    /* ===== local files ===== */

    public static void loadFile(Object file, ImageView view) {
        // The file argument is typed Object and passed on unchanged, so a path string and a File
        // both go the same way as a URL.
        load(file, view);
    }

    public static void loadFile(Object file, int placeholder, ImageView view) {
        load(file, placeholder, view);
    }

    public static void loadFileInto(Object file, int placeholder, ImageView view, RequestListener<Drawable> listener) {
        // Loads at the view's size with the caller's listener and no transformation.
        into(file, placeholder, 0, 0, null, view, listener);
    }

    /* ===== rounded corners (radius in px) ===== */

    public static void loadRoundImage(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        // Each overload in this group that takes an int radius, width and height reaches the same
        // load overload. It center crops, rounds the corners to that radius, and fixes the size
        // when both sides are positive.
        load(model, placeholder, radius, width, height, view);
    }

    public static void loadRoundImageWithSize(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        load(model, placeholder, radius, width, height, view);
    }

    public static void loadRoundImageRes(Object res, int placeholder, int radius, int width, int height, ImageView view) {
        // Whatever the name says, the model is passed on as given, so a resource id, a path or a
        // URL is handled the same way.
        load(res, placeholder, radius, width, height, view);
    }

    public static void loadRoundRes(Object res, int placeholder, int radius, int width, int height, ImageView view) {
        load(res, placeholder, radius, width, height, view);
    }

    public static void loadRoundDrawable(Object res, int placeholder, int radius, int width, int height, ImageView view) {
        load(res, placeholder, radius, width, height, view);
    }

    public static void loadRoundUrl(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        load(model, placeholder, radius, width, height, view);
    }

    public static void loadRound(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        load(model, placeholder, radius, width, height, view);
    }

    public static void loadRounded(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        load(model, placeholder, radius, width, height, view);
    }

    public static void loadRounded(Object model, int placeholder, float radius, ImageView view) {
        // The float radius is rounded to whole px: 7.5f becomes 8, and anything under 0.5f becomes
        // 0, which leaves only the center crop. No size is set.
        into(model, placeholder, 0, 0, rounded(Math.round(radius)), view, null);
    }

    public static void loadRounded(Object model, int placeholder, float topLeft, float topRight,
                                   float bottomRight, float bottomLeft, ImageView view) {
        // The per-corner radii keep their fractions, and no size is set, so the picture is cropped
        // for the view's size.
        into(model, placeholder, 0, 0, corners(topLeft, topRight, bottomRight, bottomLeft), view, null);
    }

    public static void loadCornersImage(Object model, int placeholder, float topLeft, float topRight,
                                        float bottomRight, float bottomLeft, ImageView view) {
        loadRounded(model, placeholder, topLeft, topRight, bottomRight, bottomLeft, view);
    }

    public static void loadRoundedImage(Object model, int placeholder, float radius, ImageView view) {
        loadRounded(model, placeholder, radius, view);
    }

    public static void loadRoundedImage(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        load(model, placeholder, radius, width, height, view);
    }

    public static void displayRounded(Object model, int placeholder, int radius, int width, int height, ImageView view) {
        load(model, placeholder, radius, width, height, view);
    }

    /* ===== circles ===== */

    public static void loadCircle(Object model, int placeholder, ImageView view) {
        // CircleCrop turns the picture into a centred circle, and it does its own cropping, so no
        // center crop is added. No size is set.
        into(model, placeholder, 0, 0, new CircleCrop(), view, null);
    }

    public static void loadCircle(Object model, int placeholder, int width, int height, ImageView view) {
        // Width and height fix the decoded size only when both are positive; otherwise the circle
        // is made at the view's size.
        into(model, placeholder, width, height, new CircleCrop(), view, null);
    }

    public static void loadCircleImage(Object model, int placeholder, ImageView view) {
        loadCircle(model, placeholder, view);
    }

    public static void loadCircleImage(Object model, int placeholder, int width, int height, ImageView view) {
        loadCircle(model, placeholder, width, height, view);
    }

    /* ===== URLs ===== */

    /**
     * A server URL as the app opens or shares it: absolute URLs and "<html>" content are kept,
     * a relative path gets the app host ({@link ApiConfig#getBaseUrl()}) in front; null or
     * empty gives "".
     */
    public static String resolveUrl(String url) {
        // Null gives "", so callers can join or compare the result without their own null check.
        if (url == null) {
            return "";
        }
        // Whitespace is trimmed first, and the trimmed form is what is returned, even for a URL
        // that is kept.
        String u = url.trim();
        // These are kept unchanged: empty text, absolute http and https URLs, anything that starts
        // with '<' (markup), and file: and data: URIs.
        if (u.isEmpty() || u.startsWith("http://") || u.startsWith("https://") || u.startsWith("<")
                || u.startsWith("file:") || u.startsWith("data:")) {
            return u;
        }
        String base = ApiConfig.getBaseUrl();
        // Exactly one slash must join base and path. Base "B/" with "/img/a.png" drops the path's
        // slash and gives "B/img/a.png".
        if (base.endsWith("/") && u.startsWith("/")) {
            return base + u.substring(1);
        }
        // Neither side has a slash, so one is added: "B" and "img/a.png" give "B/img/a.png".
        if (!base.endsWith("/") && !u.startsWith("/")) {
            return base + "/" + u;
        }
        // Exactly one side already has the slash here, so plain joining gives a single one.
        return base + u;
    }

    /**
     * formatUrl and the four helpers after it are plain aliases of resolveUrl, with the same
     * trimming and prefixing.
     */
    public static String formatUrl(String url) {
        return resolveUrl(url);
    }

    public static String normalizeUrl(String url) {
        return resolveUrl(url);
    }

    public static String getImageUrl(String url) {
        return resolveUrl(url);
    }

    public static String buildUrl(String url) {
        return resolveUrl(url);
    }

    public static String buildShareUrl(String url) {
        return resolveUrl(url);
    }

    /** The picture a grid cell shows; Glide scales it down to the cell, so it is the full URL. */
    public static String toThumbUrl(String url) {
        return resolveUrl(url);
    }

    /** The text itself, or "" for null. */
    public static String toSafeString(String text) {
        return text == null ? "" : text;
    }

    // The older calls that also name the context. The picture is bound to the view's own
    // lifecycle, so the context is not needed; sizes and radii are in px.

    public static void load(Context context, Object model, int placeholder, ImageView view) {
        ImageLoader.load(model, placeholder, view);
    }

    public static void load(Context context, Object model, int placeholder, int width, int height, ImageView view) {
        ImageLoader.load(model, placeholder, width, height, view);
    }

    public static void load(Context context, Object model, int placeholder, int radius, int width, int height,
                            ImageView view) {
        // Here the first int after the placeholder is the corner radius. The overload with one int
        // fewer takes width and height instead.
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
        // The listener variants from here on go to loadWithSize with a listener. That call fixes
        // the size only when both sides are positive and passes the listener to Glide.
        ImageLoader.loadWithSize(model, placeholder, width, height, view, listener);
    }

    public static void loadFile(Context context, Object file, int placeholder, int width, int height, ImageView view,
                                RequestListener<Drawable> listener) {
        // The file is forwarded as an ordinary model, so this call behaves exactly like loadUrl
        // and loadWithListener.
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
        // Goes through loadFitWidth to fitWidth. A width of 0 or less loads the picture without
        // resizing the view.
        ImageLoader.loadFitWidth(model, placeholder, width, view);
    }
}
