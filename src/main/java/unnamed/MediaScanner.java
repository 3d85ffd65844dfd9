package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.dalronia.carrytreasure.chooseLocalImg.ImageModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pictures on the device (MediaStore), newest first, off the main thread.
 */
public final class MediaScanner {
    /** Whether the picker keeps loading thumbnails while its grid flings. */
    public static boolean loadOnFling = false;

    private MediaScanner() {
    }

    public interface MediaScanCallback {
        /** Called on the main thread with the pictures found (possibly none). */
        void onImagesLoaded(List<ImageModel> images);
    }

    public static boolean isLoadOnFling() {
        return loadOnFling;
    }

    public static void loadImages(Context context, final MediaScanCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageModel> images = query(appContext);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImagesLoaded(images);
                    }
                });
            }
        }, "MediaScanner").start();
    }

    private static List<ImageModel> query(Context context) {
        List<ImageModel> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] args = {"image/jpeg", "image/png", "image/jpg"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, args, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows whose file is gone are skipped.
                    if (path != null && new File(path).exists()) {
                        images.add(new ImageModel(path));
                    }
                }
            }
        } catch (RuntimeException e) {
            // no permission or no media provider: the list stays empty
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }
}
