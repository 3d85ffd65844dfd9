package unnamed;

import android.graphics.Bitmap;

/**
 * Result of ServerApi.downloadVideo for screens that save a video: success also arrives as
 * onVideoDownloaded (with the video's first frame when there is one).
 */
public interface DownloadCallback extends BitmapCallback {

    @Override
    default void onSuccess(Bitmap bitmap) {
        BitmapCallback.super.onSuccess(bitmap);
        onVideoDownloaded(bitmap);
    }

    default void onVideoDownloaded(Bitmap bitmap) {
    }
}
