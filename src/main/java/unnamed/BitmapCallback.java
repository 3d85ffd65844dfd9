package unnamed;

import android.graphics.Bitmap;

/**
 * Result of ServerApi.downloadBitmap/loadBitmap/downloadVideo. The client calls onSuccess and
 * onFailure; screens that name them onLoaded/onBitmapReady or onError get the value passed on.
 */
public interface BitmapCallback {

    default void onSuccess(Bitmap bitmap) {
        onLoaded(bitmap);
        onBitmapReady(bitmap);
    }

    default void onFailure(String error) {
        onError(error);
    }

    default void onLoaded(Bitmap bitmap) {
    }

    default void onBitmapReady(Bitmap bitmap) {
    }

    default void onError(String error) {
    }
}
