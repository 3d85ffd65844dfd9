package unnamed;

import android.content.Context;

/**
 * Share sheet for an invitation card: the card image (as the invite page hands it over) goes out
 * as a single image through ShareDialogHelper.
 */
public class ShareCardHelper extends ShareDialogHelper {

    public ShareCardHelper(Context context) {
        super(context);
    }

    /** The card image to share. */
    public void setContent(String cardImage) {
        setSingleImage(cardImage, "");
    }
}
