package unnamed;

import android.graphics.Bitmap;

/**
 * Result of reading a video's metadata (StringUtils.extractVideoMetadataAsync), delivered on
 * the worker thread.
 */
public interface VideoInfoCallback {
    /**
     * info[0] = width, info[1] = height, info[2] = file name of the saved cover ("" when it could
     * not be saved); frame = the picture at 1 s.
     */
    void onVideoInfo(String[] info, Bitmap frame);
}
