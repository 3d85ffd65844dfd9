package unnamed;

import android.view.View;

/**
 * Tap callback of the zoomable photo view.
 */
public final class PhotoTapHelper {
    private PhotoTapHelper() {
    }

    public interface PhotoTapListener {
        /**
         * A tap on the photo; x and y are the tap's place as fractions (0..1) of the photo's
         * width and height.
         */
        void onPhotoTap(View view, float x, float y);
    }
}
