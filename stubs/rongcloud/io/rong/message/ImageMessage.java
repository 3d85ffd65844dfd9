// Stand-in for RongCloud IM's io.rong.message.ImageMessage (an image message body: the local image
// and, once uploaded, its remote URL).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("RC:ImgMsg")
public class ImageMessage extends MessageContent {
    private final Uri localUri;
    private final boolean full;
    private Uri mediaUrl;

    private ImageMessage(Uri localUri, boolean full) {
        this.localUri = localUri;
        this.full = full;
    }

    /** full: send the original image rather than a compressed one. */
    public static ImageMessage obtain(Uri localUri, boolean full) {
        return new ImageMessage(localUri, full);
    }

    /** Remote URL of the uploaded image; null until uploaded (never, without a connection). */
    public Uri getMediaUrl() {
        return mediaUrl;
    }
}
