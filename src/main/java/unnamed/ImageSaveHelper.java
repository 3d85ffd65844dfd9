package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * Saving pictures: a long-pressed web picture gets the save (and, with {@code goShare}, share)
 * dialog of {@link ImageSaver}; a view (a poster) is drawn and stored in the gallery.
 */
public class ImageSaveHelper {

    private final Context context;

    public ImageSaveHelper(Context context) {
        this.context = context;
    }

    public static void saveImage(Context context, String url, boolean goShare) {
        if (context != null && !StringUtils.isEmptyOrNull(url)) {
            ImageSaver.showSaveDialog(context, url, goShare);
        }
    }

    public static void save(Context context, String url, boolean goShare) {
        saveImage(context, url, goShare);
    }

    /**
     * Draws {@code view} on a white background and stores it in the gallery; shows and returns the
     * outcome text ("" when there is nothing to draw). {@code tag} names the saving screen.
     */
    public String saveImage(View view, String tag) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return "";
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        String result = ImageSaver.saveBitmapToGallery(context, bitmap);
        ToastUtils.show(result);
        return result;
    }
}
